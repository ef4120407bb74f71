/*
 * Switches a ViewFlipper between the app's status screens by child index and sets the text those
 * screens show. The indices assume that the layout lists its children in this order: the
 * please-wait screen, the file browser, the message screen, the key-required box and the
 * license-required box.
 */
package in.gartatix.play;

import android.widget.TextView;
import android.widget.ViewFlipper;

class CViewFlipper {

    private  ViewFlipper mVF;
    private  TextView mStatusText;
    private  TextView mMessageText;
    private  TextView mKeyRequiredText;

    private final int VIEW_KEYREQUIRED = 3;

    private final int VIEW_LICREQUIRED = 4;

    CViewFlipper ( ViewFlipper viewFlipper, TextView statusText, TextView messageText, TextView keyRequiredText) {
        mVF = viewFlipper;
        mStatusText = statusText;
        mMessageText = messageText;
        mKeyRequiredText = keyRequiredText;
    }

    void ShowPleaseWait(String message)
    {
        mStatusText.setText(message);
        mVF.setDisplayedChild(0);
    }

    void ShowMessage(String msg)
    {
        mMessageText.setText(msg);
        mVF.setDisplayedChild(2);
    }

    void ShowFileBrowser()
    {
        mVF.setDisplayedChild(1);
    }

    void showOnlineLoginBox(String status)
    {
        // A null or empty status keeps whatever text the box already shows.
        if (null != status && !status.isEmpty())
            mKeyRequiredText.setText(status);
        mVF.setDisplayedChild(VIEW_KEYREQUIRED);
    }

    void ShowLicenseRequired()
    {
        mVF.setDisplayedChild(VIEW_LICREQUIRED);
    }

    boolean IsViewKeyRequiredOpen()
    {
        int vid = mVF.getDisplayedChild();
        // Both the key box and the license box count as the login view being open.
        return (VIEW_KEYREQUIRED == vid || VIEW_LICREQUIRED == vid );
    }
}
