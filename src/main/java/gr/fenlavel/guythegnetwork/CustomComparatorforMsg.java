/*
 * Orders Message objects by message id, smallest first, by subtracting the two ids.
 */
package gr.fenlavel.guythegnetwork;

import java.util.Comparator;

class CustomComparatorforMsg implements Comparator<Message> {
        @Override
        public int compare(Message m1, Message m2) {

            return m1.getMessageId() - m2.getMessageId();
        }

}
