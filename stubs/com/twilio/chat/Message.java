// Stand-in for the Twilio Programmable Chat SDK (not served here): a small working chat service kept in
// the process: channels by unique name, join, members' messages sent and listed. See README.
package com.twilio.chat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Message {
    private final String sid;
    private final long messageIndex;
    private final String author;
    private final String messageBody;
    private final String dateCreated;

    Message(long messageIndex, String author, String messageBody) {
        this.sid = "IM" + messageIndex;
        this.messageIndex = messageIndex;
        this.author = author;
        this.messageBody = messageBody;
        this.dateCreated = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }

    public String getSid() {
        return sid;
    }

    public long getMessageIndex() {
        return messageIndex;
    }

    public String getAuthor() {
        return author;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public static Options options() {
        return new Options();
    }

    public static class Options {
        String body;

        public Options withBody(String body) {
            this.body = body;
            return this;
        }
    }
}
