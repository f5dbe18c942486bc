/*
 * Routes JSON input to the handler for one of five model classes, Blocked, UsersTexted, Messages,
 * Favorites and CurrUser, chosen by exact class equality. Both methods use the same branch order,
 * throw a RealmException for any other class and cast the returned RealmObject to the requested
 * type E.
 */
package io.realm;

import android.util.JsonReader;

import gr.fenlavel.guythegnetwork.DB.Blocked;
import gr.fenlavel.guythegnetwork.DB.CurrUser;
import gr.fenlavel.guythegnetwork.DB.Favorites;
import gr.fenlavel.guythegnetwork.DB.Messages;
import gr.fenlavel.guythegnetwork.DB.UsersTexted;

import io.realm.exceptions.RealmException;
import io.realm.internal.RealmJson;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal Json to Realm implementation.
 */
class RealmJsonImpl implements RealmJson {

    /**
     * Create or update a Realm object based on the given Json object.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update) throws JSONException {
        // clazz must be one of the five model classes itself, because equals does not match a
        // subclass, which ends in the exception. update is passed through unchanged, so each
        // handler decides whether an existing row is reused.
        RealmObject obj;
        if (clazz.equals(Blocked.class)) {
            obj = BlockedRealmProxy.createOrUpdateUsingJsonObject(realm, json, update);
        } else if (clazz.equals(UsersTexted.class)) {
            obj = UsersTextedRealmProxy.createOrUpdateUsingJsonObject(realm, json, update);
        } else if (clazz.equals(Messages.class)) {
            obj = MessagesRealmProxy.createOrUpdateUsingJsonObject(realm, json, update);
        } else if (clazz.equals(Favorites.class)) {
            obj = FavoritesRealmProxy.createOrUpdateUsingJsonObject(realm, json, update);
        } else if (clazz.equals(CurrUser.class)) {
            obj = CurrUserRealmProxy.createOrUpdateUsingJsonObject(realm, json, update);
        } else {
            throw new RealmException("Could not find the generated proxy class for " + clazz);
        }
        // The unchecked cast relies on each branch's handler returning an instance of the class it
        // was chosen for; the Messages handler returns a Messages.
        return (E) obj;
    }

    /**
     * Create a Realm object directly based on the given JsonStream object.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader) throws IOException {
        // The stream variant has no update flag. The Messages handler it calls always makes a new
        // row and reads through the object's closing brace.
        RealmObject obj;
        if (clazz.equals(Blocked.class)) {
            obj = BlockedRealmProxy.createUsingJsonStream(realm, reader);
        } else if (clazz.equals(UsersTexted.class)) {
            obj = UsersTextedRealmProxy.createUsingJsonStream(realm, reader);
        } else if (clazz.equals(Messages.class)) {
            obj = MessagesRealmProxy.createUsingJsonStream(realm, reader);
        } else if (clazz.equals(Favorites.class)) {
            obj = FavoritesRealmProxy.createUsingJsonStream(realm, reader);
        } else if (clazz.equals(CurrUser.class)) {
            obj = CurrUserRealmProxy.createUsingJsonStream(realm, reader);
        } else {
            throw new RealmException("Could not find the generated proxy class for " + clazz);
        }
        return (E) obj;
    }

}
