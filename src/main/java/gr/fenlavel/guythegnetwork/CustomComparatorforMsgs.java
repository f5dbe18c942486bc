/*
 * Orders Messages records by msgid, largest first: ids 5 and 9 compare as 9 - 5 = 4, so 9 sorts
 * before 5.
 */
package gr.fenlavel.guythegnetwork;

import gr.fenlavel.guythegnetwork.DB.Messages;

import java.util.Comparator;

class CustomComparatorforMsgs implements Comparator<Messages> {
    @Override
    public int compare(Messages m1, Messages m2) {
        return m2.getMsgid() - m1.getMsgid();
    }

}
