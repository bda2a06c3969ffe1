package tools.social.messengerapps.model;

import java.io.Serializable;

/**
 * A web app of the grid: one row of the applist table. Serializable so it can travel to
 * WebFragment in a Bundle.
 */
public class App implements Serializable {
    private int id;
    private String title;
    private String icon;        // name of assets/icon/<icon>.png
    private String link;
    private int show;           // 1 = shown in the grid
    private int timelimit;      // 0 off, 1 = 30, 2 = 60, 3 = 120 minutes

    public App(int id, String title, String icon, String link, int show) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.link = link;
        this.show = show;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getTimelimit() {
        return timelimit;
    }

    public void setTimelimit(int timelimit) {
        this.timelimit = timelimit;
    }
}
