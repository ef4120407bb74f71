/*
 * Holds one quiz question as public mutable fields and flattens it to a Parcel and back, writing
 * every string field and reading them in the same order.
 */
package in.gartatix.quizdoc;

import android.os.Parcel;
import android.os.Parcelable;

public class CQuestionData implements Parcelable {
    /**
     * Letters the user ticked; null until set, and cleared to an empty string whenever the
     * question is shown in question mode.
     */
    public String Response;

    public String QID;
    public String QText;
    public String QSolText;
    public String Answer;
    public String QImage;
    public String QSolImage;

    public CQuestionData(){}

    /**
     * Must read in the exact order writeToParcel writes, QText through QID, or values land in the
     * wrong fields.
     */
    protected CQuestionData(Parcel in) {
        QText = in.readString();
        QImage = in.readString();
        QSolText = in.readString();
        QSolImage = in.readString();
        Response = in.readString();
        Answer = in.readString();
        QID = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(QText);
        dest.writeString(QImage);
        dest.writeString(QSolText);
        dest.writeString(QSolImage);
        dest.writeString(Response);
        dest.writeString(Answer);
        dest.writeString(QID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CQuestionData> CREATOR = new Creator<CQuestionData>() {
        @Override
        public CQuestionData createFromParcel(Parcel in) {
            return new CQuestionData(in);
        }

        @Override
        public CQuestionData[] newArray(int size) {
            return new CQuestionData[size];
        }
    };
}
