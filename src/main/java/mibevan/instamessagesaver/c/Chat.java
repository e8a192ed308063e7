package mibevan.instamessagesaver.c;

/**
 * Holds one Pro_ChatTitle row's title and date string exactly as stored.
 */
public class Chat {

    String title;
    String dateTime;

    public Chat(String title, String dateTime) {
        this.title = title;
        this.dateTime = dateTime;
    }

    public String getTitle() {
        return title;
    }

    public String getDateTime() {
        return dateTime;
    }
}
