/*
 * Realm model class whose rows each hold one integer user id, read and written through its single
 * getter and setter.
 */
package gr.fenlavel.guythegnetwork.DB;

import io.realm.RealmObject;

public class Blocked extends RealmObject {

    private int blockuserid;

    public void setBlockuserid(int blockuserid) {
        this.blockuserid = blockuserid;
    }

    public int getBlockuserid() {
        return blockuserid;
    }
}
