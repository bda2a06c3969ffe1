/*
 * Carries one chat message between two IP addresses with its text, date, read state and type; for
 * a file message ChatFragment parses the text as a long id and attaches the matching FileBean
 * afterwards through setFileBean.
 */
package tools.social.messengerapps.LanChat.data.beans;

public class MessageBean {

    public static final int STATE_READ = 1;
    public static final int STATE_PENDING = 2;

    public static final int TYPE_TEXT = 3;
    public static final int TYPE_FILE = 4;

    private FileBean fileBean;

    /**
     * Starts true; ChatFragment clears it when the message follows the previous one by less than a
     * minute, so a group of close messages shows its date once.
     */
    private boolean showDate;

    private String fromIpAddress;
    private String toIpAddress;

    /**
     * Plain text for TYPE_TEXT; for TYPE_FILE a number that ChatFragment reads with
     * Long.parseLong.
     */
    private String message;

    private String date;

    private int state;
    private int type;

    public MessageBean(String fromIpAddress, String toIpAddress, String message, String date, int state, int type) {
        this.fromIpAddress = fromIpAddress;
        this.toIpAddress = toIpAddress;
        this.message = message;
        this.date = date;
        this.state = state;
        this.type = type;

        showDate = true;
    }

    public String getFromIpAddress() {
        return fromIpAddress;
    }

    public String getToIpAddress() {
        return toIpAddress;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public FileBean getFileBean() {
        return fileBean;
    }

    public void setFileBean(FileBean fileBean) {
        this.fileBean = fileBean;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }
}
