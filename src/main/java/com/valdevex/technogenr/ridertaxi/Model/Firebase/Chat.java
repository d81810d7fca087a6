package com.valdevex.technogenr.ridertaxi.Model.Firebase;

/**
 * One chat message under Chats/<riderID>. isSend is true for the rider's own messages.
 */
public class Chat {
    public String message;
    public boolean isSend;

    public Chat() {
    }

    public Chat(String message, boolean isSend) {
        this.message = message;
        this.isSend = isSend;
    }
}
