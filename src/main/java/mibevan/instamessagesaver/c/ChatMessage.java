/*
 * Pairs one saved message's text with its stored date string, as built from Pro_AllChat rows by
 * ChatDatabase.
 */
package mibevan.instamessagesaver.c;

public class ChatMessage {

    String text;
    String date;

    public ChatMessage(String text, String date) {
        this.text = text;
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }
}
