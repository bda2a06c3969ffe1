/*
 * Holds one transferred file with its size, a transfer state from the three STATE_ constants and a
 * date string; only the state can change after construction.
 */
package tools.social.messengerapps.LanChat.data.beans;

import java.io.File;

public class FileBean {

    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_TRANSFERRING = 3;

    private File file;
    private long fileSize;
    /**
     * One of STATE_SUCCESS, STATE_FAILED or STATE_TRANSFERRING; nothing here checks the value.
     */
    private int state;
    private String date;

    public FileBean(File file, long fileSize, int state, String date) {
        this.file = file;
        this.fileSize = fileSize;
        this.state = state;
        this.date = date;
    }

    public File getFile() {
        return file;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDate() {
        return date;
    }
}
