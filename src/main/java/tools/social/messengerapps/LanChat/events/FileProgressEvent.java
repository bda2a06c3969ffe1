/*
 * Reports progress of one file transfer between two addresses; ChatFragment finds the message by
 * the bean's date plus absolute file path, not by these addresses, and passes progress to that
 * message's cell.
 */
package tools.social.messengerapps.LanChat.events;

import tools.social.messengerapps.LanChat.data.beans.FileBean;

public class FileProgressEvent {

    private String fromIpAddress;
    private String toIpAddress;

    private FileBean bean;
    private int progress;

    public FileProgressEvent(String fromIpAddress, String toIpAddress, FileBean bean, int progress) {
        this.fromIpAddress = fromIpAddress;
        this.toIpAddress = toIpAddress;
        this.bean = bean;
        this.progress = progress;
    }

    public String getFromIpAddress() {
        return fromIpAddress;
    }

    public String getToIpAddress() {
        return toIpAddress;
    }

    public FileBean getBean() {
        return bean;
    }

    public int getProgress() {
        return progress;
    }
}
