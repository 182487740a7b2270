/*
 * Plain data holder for one parsed notification config entry, filled and cached by
 * NotificationManager.
 */
package com.garneto.manager;

class NotificationObj {
    public int id = -1;
    public int notificationId = -1;
    public String ticker;
    public String title;
    public String content;
    public String type = "";
    public boolean isGroupMode =false;
    public boolean isTriggerInGame =false;
    /**
     * hour and minute are read from the config only for static entries, where -1 means unset; any
     * other entry keeps 0.
     */
    public int hour;
    public int minute;
    
    
    @Override
    public String toString() {
        return ("NotificationObj [id=" + id + ", notificationId=" + notificationId + ", ticker=" + ticker + ", title=" + title + ", content=" + content + ", type=" + type + ", isGroupMode="
                + isGroupMode + ", isTriggerInGame=" + isTriggerInGame + ", hour=" + hour + ", minute=" + minute + "]");
    }
}
