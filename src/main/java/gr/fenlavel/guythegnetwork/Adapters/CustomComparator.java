/*
 * Orders messages by descending message id; for ids 3 and 7, 7 comes first.
 */
package gr.fenlavel.guythegnetwork.Adapters;

import gr.fenlavel.guythegnetwork.Message;

import java.util.Comparator;

class CustomComparator implements Comparator<Message> {
    @Override
    public int compare(Message m1, Message m2) {
        return m2.getMessageId() - m1.getMessageId();
    }
}
