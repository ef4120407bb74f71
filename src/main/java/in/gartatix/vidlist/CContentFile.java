package in.gartatix.vidlist;

import android.graphics.Color;

import in.gartatix.play.MainActivity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One content file: its header's values, its media, page table or quiz, and the values that its
 * licence gives. The header is the file's first 1024 bytes; from byte 64 to the first NUL it holds
 * UTF-8 lines key=value.
 */
public class CContentFile implements Cloneable {
    private static final int HEADERLENGTH = 1024;
    /**
     * The header text runs from here to the first NUL, at most 960 bytes.
     */
    private static final int HEADERTEXTSTART = 64;

    private CVidFileReader mReader;
    private String _absolutePath;
    private long _length;
    private String _package;
    private String _videoGUID;
    private String _videoName;
    private int _videoDuration;
    private String _popupText;
    private boolean _openAsLive;
    private boolean _openAsYT;
    /**
     * Offset of the page table counted from byte 1024, or -1 when the file has no pages.
     */
    private long _pdfOffset = -1;
    /**
     * As CVidFileReader.getPDFPages gives them: 0, then the end offset of each page.
     */
    private int[] _pdfPages;
    private boolean _isQuiz;
    private boolean _isPDFOnly;

    // Values that a matching licence gives.
    private String _tokenID = "";
    private int _popUpColor = Color.WHITE;
    private boolean _showInterstitial;
    private boolean _isSystemTimerFast;
    private boolean _showExpiry;
    private int _packageExpiry;
    private int _watchTimeQuotaSeconds;

    /**
     * Returns false for a file that is not a content file: shorter than its header, or with no
     * package or guid in it.
     */
    public boolean ReadData(String uri, long length, String name) {
        // A file shorter than its header cannot be a content file.
        if (length < HEADERLENGTH)
            return false;
        mReader = new CVidFileReader(uri);
        byte[] header = new byte[HEADERLENGTH];
        mReader.fillByteArray(header, 0, HEADERLENGTH);
        // With no NUL, all 960 bytes from byte 64 are read as text.
        int end = HEADERTEXTSTART;
        while (end < HEADERLENGTH && header[end] != 0)
            end++;

        Map<String, String> values = new HashMap<>();
        // Lines end in LF or CRLF. A line with no '=', or one starting with '=', is skipped. A
        // value may hold '=', and a repeated key keeps its last value.
        for (String line : new String(header, HEADERTEXTSTART, end - HEADERTEXTSTART, StandardCharsets.UTF_8).split("\r?\n")) {
            int equals = line.indexOf('=');
            if (equals > 0)
                values.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
        }
        _package = values.get("package");
        _videoGUID = values.get("guid");
        if (_package == null || _videoGUID == null)
            return false;
        // A duration or pdf value that is not a number rejects the whole file.
        try {
            _videoDuration = values.containsKey("duration") ? Integer.parseInt(values.get("duration")) : 0;
            if (values.containsKey("pdf"))
                _pdfOffset = Long.parseLong(values.get("pdf"));
        } catch (NumberFormatException e) {
            return false;
        }
        int dot = name.lastIndexOf('.');
        // With no title, the name loses its extension: "one.mp7" gives "one". A name with no dot,
        // or only a leading one, is kept whole.
        _videoName = values.containsKey("title") ? values.get("title") : (dot > 0 ? name.substring(0, dot) : name);
        _popupText = values.get("popup");
        _openAsLive = values.containsKey("live");
        // live wins when both live and yt are present.
        _openAsYT = !_openAsLive && values.containsKey("yt");
        _absolutePath = _openAsLive ? values.get("live") : _openAsYT ? values.get("yt") : uri;
        _length = length;

        // Locale.ENGLISH keeps the case change independent of the device locale.
        String upperName = name.toUpperCase(Locale.ENGLISH);
        _isQuiz = upperName.endsWith("." + MainActivity.VIDEXTENSION + "Q");
        _isPDFOnly = upperName.endsWith("." + MainActivity.VIDEXTENSION + "X");
        if (_pdfOffset >= 0)
            _pdfPages = mReader.getPDFPages((int) _pdfOffset);
        return true;
    }

    public boolean containsVideo() {
        // The media is the bytes between the header and the page table. For example, with pdf=100
        // it is 100 bytes.
        long mediaLength = (_pdfOffset >= 0) ? _pdfOffset : _length - HEADERLENGTH;
        return _openAsLive || _openAsYT || mediaLength > 0;
    }

    public boolean containsPDF() {
        return getCountOfPDFPages() > 0;
    }

    /**
     * A second entry for the same file, that opens as pages only.
     */
    public CContentFile CreatePDFCopy() {
        try {
            // The copy shares the reader and the page table array with this file. Its own fields
            // change apart from this file's.
            CContentFile copy = (CContentFile) clone();
            copy._isPDFOnly = true;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public int getCountOfPDFPages() {
        // The table starts with 0, so [0, 10, 25] gives 2 pages.
        return (_pdfPages == null) ? 0 : _pdfPages.length - 1;
    }

    /**
     * Page i is the bytes from the i-th to the (i+1)-th table offset, counted from the byte after
     * the table, which is 8 bytes of count and 8 bytes a page.
     */
    public byte[] getPDFPage(int page) {
        // The table is 8 bytes a page plus 8 of count, which makes 8 times _pdfPages.length. With
        // pdf=100 and 2 pages, the pages start at byte 1024 + 100 + 24 = 1148.
        long pagesStart = HEADERLENGTH + _pdfOffset + 8L * _pdfPages.length;
        // page must be from 0 to getCountOfPDFPages() - 1.
        byte[] bytes = new byte[_pdfPages[page + 1] - _pdfPages[page]];
        mReader.fillByteArray(bytes, pagesStart + _pdfPages[page], bytes.length);
        return bytes;
    }

    public String readQuizXML() {
        // A quiz file's body after the header is all XML.
        byte[] xml = new byte[(int) (_length - HEADERLENGTH)];
        mReader.fillByteArray(xml, HEADERLENGTH, xml.length);
        return new String(xml, StandardCharsets.UTF_8);
    }

    /**
     * Takes the values of a licence that matches this file.
     */
    public void applyLicense(LicenseData license) {
        _tokenID = license.EMail;
        // CLicenseFile already rejected colours that do not parse.
        _popUpColor = Color.parseColor(license.PopupTextColor);
        _showInterstitial = license.ShowPopup;
        _isSystemTimerFast = license.IsSystemTimerFast;
        _showExpiry = license.ShowDaysLeft;
        // Truncated toward zero: an expiry 36 hours ahead gives 1 day. This is computed for
        // evergreen licences too.
        _packageExpiry = (int) TimeUnit.MILLISECONDS.toDays(license.Expiry.getTime() - System.currentTimeMillis());
        // PlayQuota is in minutes: 90 gives 5400 seconds.
        _watchTimeQuotaSeconds = license.PlayQuota * 60;
    }

    public boolean is_quiz() { return _isQuiz; }

    public boolean is_pdfOnly() { return _isPDFOnly; }

    public boolean get_openAsLive() { return _openAsLive; }

    public boolean get_openAsYT() { return _openAsYT; }

    /**
     * The live or web URL, or else the file's own URI.
     */
    public String get_absolutePath() { return _absolutePath; }

    public String get_package() { return _package; }

    public String get_videoGUID() { return _videoGUID; }

    public String get_videoName() { return _videoName; }

    public int get_videoDuration() { return _videoDuration; }

    public String get_popupText() { return _popupText; }

    public String get_tokenID() { return _tokenID; }

    public int get_popUpColor() { return _popUpColor; }

    public boolean is_showInterstitial() { return _showInterstitial; }

    public boolean is_isSystemTimerFast() { return _isSystemTimerFast; }

    public boolean is_showExpiry() { return _showExpiry; }

    public int get_packageExpiry() { return _packageExpiry; }

    public int get_watchTimeQuotaSeconds() { return _watchTimeQuotaSeconds; }
}
