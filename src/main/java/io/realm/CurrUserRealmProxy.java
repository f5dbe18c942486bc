/*
 * Maps the CurrUser model onto a Realm table named class_CurrUser by overriding its accessors so
 * that reads and writes go straight to a backing row at cached column positions. Schema work
 * happens in two steps: initTable creates the table with twenty-five columns, including link lists
 * into the Messages and UsersTexted tables and a primary key on userid. validateTable then checks
 * an existing table column by column and fills the static INDEX_ fields and the columnIndices map
 * that the accessors depend on. Managed objects are produced from a JSONObject (optionally
 * updating the row with the same userid), from a streaming JsonReader, or by copying an unmanaged
 * CurrUser through copyOrUpdate, copy and update, which recurse into the child proxies and share
 * one identity cache. equals and hashCode identify an object by Realm path, table name and row
 * index, never by field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import gr.fenlavel.guythegnetwork.DB.CurrUser;
import gr.fenlavel.guythegnetwork.DB.Messages;
import gr.fenlavel.guythegnetwork.DB.UsersTexted;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.Table;
import io.realm.internal.android.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the model class so that code holding a CurrUser can receive this proxy without knowing
 * it; the inherited realm and row fields bind each instance to one row of class_CurrUser, and
 * every override below reads or writes that row instead of ordinary Java fields.
 */
public class CurrUserRealmProxy extends CurrUser {

    /**
     * Column positions within class_CurrUser, shared by every instance; each holds the Java
     * default 0 until validateTable looks it up by column name, so all accessors depend on
     * validateTable having run against the current schema. Because positions are looked up by name
     * rather than assumed, the accessors stay correct even if the stored columns are ordered
     * differently from the order initTable adds them in.
     */
    private static long INDEX_USERID;
    private static long INDEX_USERNAME;
    private static long INDEX_AGE;
    private static long INDEX_PROFILEPICTURE;
    private static long INDEX_LATITUDE;
    private static long INDEX_LONGITUDE;
    private static long INDEX_LOCATIONNAME;
    private static long INDEX_MOOD;
    private static long INDEX_SHAPE;
    private static long INDEX_BIRTHDAY;
    private static long INDEX_HEIGHT;
    private static long INDEX_VERIFIED;
    private static long INDEX_FEMVERIFIED;
    private static long INDEX_GCM;
    private static long INDEX_CANID;
    private static long INDEX_PASSWORD;
    private static long INDEX_THUMBNAME;
    private static long INDEX_EMAIL;
    private static long INDEX_ABOUTME;
    private static long INDEX_LOGINDATE;
    /**
     * The two link-list columns store references to rows in class_Messages and class_UsersTexted
     * rather than plain values, and are read through getLinkList instead of a typed getter.
     */
    private static long INDEX_MSGLIST;
    private static long INDEX_USERSTEXTED;
    private static long INDEX_AUTOLOGINENABLED;
    private static long INDEX_UUID;
    private static long INDEX_SDKVERSION;

    /**
     * Every scalar getter follows this pattern: checkIfValid runs first so a closed or unusable
     * Realm fails before the row is touched, then the value is read from the backing row at the
     * cached column position, so the result always reflects the stored row, including changes made
     * through any other proxy on the same row.
     */
    @Override
    public String getUserid() {
        realm.checkIfValid();
        return row.getString(INDEX_USERID);
    }

    /**
     * Setters write straight into the row, so the new value is seen by every proxy on this row;
     * for userid this overwrites the primary-key column itself, which copyOrUpdate and
     * createOrUpdateUsingJsonObject later use to find the row.
     */
    @Override
    public void setUserid(String value) {
        realm.checkIfValid();
        row.setString(INDEX_USERID, value);
    }

    @Override
    public String getUsername() {
        realm.checkIfValid();
        return row.getString(INDEX_USERNAME);
    }

    @Override
    public void setUsername(String value) {
        realm.checkIfValid();
        row.setString(INDEX_USERNAME, value);
    }

    @Override
    public String getAge() {
        realm.checkIfValid();
        return row.getString(INDEX_AGE);
    }

    @Override
    public void setAge(String value) {
        realm.checkIfValid();
        row.setString(INDEX_AGE, value);
    }

    @Override
    public String getProfilepicture() {
        realm.checkIfValid();
        return row.getString(INDEX_PROFILEPICTURE);
    }

    @Override
    public void setProfilepicture(String value) {
        realm.checkIfValid();
        row.setString(INDEX_PROFILEPICTURE, value);
    }

    /**
     * Coordinates live in DOUBLE columns and come back as primitives, so unlike the string fields
     * they can never be null and need no null substitute in copy or update.
     */
    @Override
    public double getLatitude() {
        realm.checkIfValid();
        return row.getDouble(INDEX_LATITUDE);
    }

    @Override
    public void setLatitude(double value) {
        realm.checkIfValid();
        row.setDouble(INDEX_LATITUDE, value);
    }

    @Override
    public double getLongitude() {
        realm.checkIfValid();
        return row.getDouble(INDEX_LONGITUDE);
    }

    @Override
    public void setLongitude(double value) {
        realm.checkIfValid();
        row.setDouble(INDEX_LONGITUDE, value);
    }

    @Override
    public String getLocationName() {
        realm.checkIfValid();
        return row.getString(INDEX_LOCATIONNAME);
    }

    @Override
    public void setLocationName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_LOCATIONNAME, value);
    }

    @Override
    public String getMood() {
        realm.checkIfValid();
        return row.getString(INDEX_MOOD);
    }

    @Override
    public void setMood(String value) {
        realm.checkIfValid();
        row.setString(INDEX_MOOD, value);
    }

    @Override
    public String getShape() {
        realm.checkIfValid();
        return row.getString(INDEX_SHAPE);
    }

    @Override
    public void setShape(String value) {
        realm.checkIfValid();
        row.setString(INDEX_SHAPE, value);
    }

    @Override
    public String getBirthday() {
        realm.checkIfValid();
        return row.getString(INDEX_BIRTHDAY);
    }

    @Override
    public void setBirthday(String value) {
        realm.checkIfValid();
        row.setString(INDEX_BIRTHDAY, value);
    }

    @Override
    public String getHeight() {
        realm.checkIfValid();
        return row.getString(INDEX_HEIGHT);
    }

    @Override
    public void setHeight(String value) {
        realm.checkIfValid();
        row.setString(INDEX_HEIGHT, value);
    }

    @Override
    public String getVerified() {
        realm.checkIfValid();
        return row.getString(INDEX_VERIFIED);
    }

    @Override
    public void setVerified(String value) {
        realm.checkIfValid();
        row.setString(INDEX_VERIFIED, value);
    }

    @Override
    public String getFemverified() {
        realm.checkIfValid();
        return row.getString(INDEX_FEMVERIFIED);
    }

    @Override
    public void setFemverified(String value) {
        realm.checkIfValid();
        row.setString(INDEX_FEMVERIFIED, value);
    }

    @Override
    public String getGcm() {
        realm.checkIfValid();
        return row.getString(INDEX_GCM);
    }

    @Override
    public void setGcm(String value) {
        realm.checkIfValid();
        row.setString(INDEX_GCM, value);
    }

    @Override
    public String getCanid() {
        realm.checkIfValid();
        return row.getString(INDEX_CANID);
    }

    @Override
    public void setCanid(String value) {
        realm.checkIfValid();
        row.setString(INDEX_CANID, value);
    }

    @Override
    public String getPassword() {
        realm.checkIfValid();
        return row.getString(INDEX_PASSWORD);
    }

    @Override
    public void setPassword(String value) {
        realm.checkIfValid();
        row.setString(INDEX_PASSWORD, value);
    }

    @Override
    public String getThumbName() {
        realm.checkIfValid();
        return row.getString(INDEX_THUMBNAME);
    }

    @Override
    public void setThumbName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_THUMBNAME, value);
    }

    @Override
    public String getEmail() {
        realm.checkIfValid();
        return row.getString(INDEX_EMAIL);
    }

    @Override
    public void setEmail(String value) {
        realm.checkIfValid();
        row.setString(INDEX_EMAIL, value);
    }

    @Override
    public String getAboutme() {
        realm.checkIfValid();
        return row.getString(INDEX_ABOUTME);
    }

    @Override
    public void setAboutme(String value) {
        realm.checkIfValid();
        row.setString(INDEX_ABOUTME, value);
    }

    /**
     * Dates use the DATE column type; copy, update and the JSONObject import substitute new
     * Date(0), the epoch, instead of storing a null here.
     */
    @Override
    public Date getLogindate() {
        realm.checkIfValid();
        return (java.util.Date) row.getDate(INDEX_LOGINDATE);
    }

    @Override
    public void setLogindate(Date value) {
        realm.checkIfValid();
        row.setDate(INDEX_LOGINDATE, value);
    }

    /**
     * Builds a new RealmList wrapper on every call around the row's live LinkView, so adding to or
     * clearing the returned list edits the stored links directly; createOrUpdateUsingJsonObject,
     * copy and update rely on this when they call clear and add on the result.
     */
    @Override
    public RealmList<Messages> getMsglist() {
        return new RealmList<Messages>(Messages.class, row.getLinkList(INDEX_MSGLIST), realm);
    }

    @Override
    public void setMsglist(RealmList<Messages> value) {
        // Appends the rows of the given objects to the existing links
        LinkView links = row.getLinkList(INDEX_MSGLIST);
        if (value == null) {
            return;
        }
        // Only the row index of each element is recorded, so every element must already be a
        // managed object with a row; for example a Messages object at row 4 adds a link to row 4
        // of class_Messages. A null argument returns before any link is added.
        for (RealmObject linkedObject : value) {
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * Same live-wrapper behaviour as getMsglist, over the links into class_UsersTexted.
     */
    @Override
    public RealmList<UsersTexted> getUsersTexted() {
        return new RealmList<UsersTexted>(UsersTexted.class, row.getLinkList(INDEX_USERSTEXTED), realm);
    }

    /**
     * Mirrors setMsglist for the usersTexted column: a null argument changes nothing and each
     * element contributes only its row index.
     */
    @Override
    public void setUsersTexted(RealmList<UsersTexted> value) {
        // Appends the rows of the given objects to the existing links
        LinkView links = row.getLinkList(INDEX_USERSTEXTED);
        if (value == null) {
            return;
        }
        for (RealmObject linkedObject : value) {
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * The INTEGER column holds a 64-bit long and the cast keeps only its low 32 bits; a stored
     * 4294967297 (2^32 + 1) would read back as 1. Values written through setAutologinEnabled are
     * ints, so they round-trip unchanged.
     */
    @Override
    public int getAutologinEnabled() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_AUTOLOGINENABLED);
    }

    @Override
    public void setAutologinEnabled(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_AUTOLOGINENABLED, value);
    }

    @Override
    public String getUuid() {
        realm.checkIfValid();
        return row.getString(INDEX_UUID);
    }

    @Override
    public void setUuid(String value) {
        realm.checkIfValid();
        row.setString(INDEX_UUID, value);
    }

    @Override
    public String getSdkversion() {
        realm.checkIfValid();
        return row.getString(INDEX_SDKVERSION);
    }

    @Override
    public void setSdkversion(String value) {
        realm.checkIfValid();
        row.setString(INDEX_SDKVERSION, value);
    }

    /**
     * Creates the class_CurrUser table on first use and returns it; when the table already exists
     * it is returned as is, with no look at its columns, leaving all schema checks to
     * validateTable. Columns are added in the same order as FIELD_NAMES.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_CurrUser")) {
            Table table = transaction.getTable("class_CurrUser");
            table.addColumn(ColumnType.STRING, "userid");
            table.addColumn(ColumnType.STRING, "username");
            table.addColumn(ColumnType.STRING, "age");
            table.addColumn(ColumnType.STRING, "profilepicture");
            table.addColumn(ColumnType.DOUBLE, "latitude");
            table.addColumn(ColumnType.DOUBLE, "longitude");
            table.addColumn(ColumnType.STRING, "locationName");
            table.addColumn(ColumnType.STRING, "mood");
            table.addColumn(ColumnType.STRING, "shape");
            table.addColumn(ColumnType.STRING, "birthday");
            table.addColumn(ColumnType.STRING, "height");
            table.addColumn(ColumnType.STRING, "verified");
            table.addColumn(ColumnType.STRING, "femverified");
            table.addColumn(ColumnType.STRING, "gcm");
            table.addColumn(ColumnType.STRING, "canid");
            table.addColumn(ColumnType.STRING, "password");
            table.addColumn(ColumnType.STRING, "thumbName");
            table.addColumn(ColumnType.STRING, "email");
            table.addColumn(ColumnType.STRING, "aboutme");
            table.addColumn(ColumnType.DATE, "logindate");
            // A LINK_LIST column needs its target table when it is added, so class_Messages is
            // created first if absent; delegating to MessagesRealmProxy.initTable builds that
            // table with its own columns rather than as an empty shell.
            if (!transaction.hasTable("class_Messages")) {
                MessagesRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "msglist", transaction.getTable("class_Messages"));
            // Same ordering requirement for the usersTexted link: class_UsersTexted must exist
            // before addColumnLink can point at it.
            if (!transaction.hasTable("class_UsersTexted")) {
                UsersTextedRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "usersTexted", transaction.getTable("class_UsersTexted"));
            table.addColumn(ColumnType.INTEGER, "autologinEnabled");
            table.addColumn(ColumnType.STRING, "uuid");
            table.addColumn(ColumnType.STRING, "sdkversion");
            // userid gets a search index and becomes the primary key; findFirstString lookups in
            // copyOrUpdate and createOrUpdateUsingJsonObject, and createObject with a key in copy,
            // all depend on this key being set.
            table.setIndex(table.getColumnIndex("userid"));
            table.setPrimaryKey("userid");
            return table;
        }
        return transaction.getTable("class_CurrUser");
    }

    /**
     * Checks that an existing class_CurrUser table matches this model and, only after every check
     * passes, caches the column positions. A missing table raises RealmMigrationNeededException; a
     * wrong column count, missing column, wrong type, missing key or missing index raises
     * IllegalStateException. Any throw happens before the INDEX_ fields are reassigned, so
     * positions from an earlier successful run stay in place.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_CurrUser")) {
            throw new RealmMigrationNeededException("The CurrUser class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_CurrUser");
        // The count must be exactly 25, one per entry in FIELD_NAMES, so an extra column fails
        // just as a missing one does.
        if (table.getColumnCount() != 25) {
            throw new IllegalStateException("Column count does not match");
        }
        // Name-to-type map of the actual table, so each expected column is checked by name
        // regardless of where it sits.
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < 25; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        if (!columnTypes.containsKey("userid")) {
            throw new IllegalStateException("Missing column 'userid'");
        }
        if (columnTypes.get("userid") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'userid'");
        }
        // userid must be both the primary key and indexed, as initTable sets it up; getPrimaryKey
        // is compared with the position of the userid column, so a key set on any other column
        // fails here.
        if (table.getPrimaryKey() != table.getColumnIndex("userid")) {
            throw new IllegalStateException("Primary key not defined for field 'userid'");
        }
        if (!table.hasIndex(table.getColumnIndex("userid"))) {
            throw new IllegalStateException("Index not defined for field 'userid'");
        }
        if (!columnTypes.containsKey("username")) {
            throw new IllegalStateException("Missing column 'username'");
        }
        if (columnTypes.get("username") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'username'");
        }
        if (!columnTypes.containsKey("age")) {
            throw new IllegalStateException("Missing column 'age'");
        }
        if (columnTypes.get("age") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'age'");
        }
        if (!columnTypes.containsKey("profilepicture")) {
            throw new IllegalStateException("Missing column 'profilepicture'");
        }
        if (columnTypes.get("profilepicture") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'profilepicture'");
        }
        if (!columnTypes.containsKey("latitude")) {
            throw new IllegalStateException("Missing column 'latitude'");
        }
        if (columnTypes.get("latitude") != ColumnType.DOUBLE) {
            throw new IllegalStateException("Invalid type 'double' for column 'latitude'");
        }
        if (!columnTypes.containsKey("longitude")) {
            throw new IllegalStateException("Missing column 'longitude'");
        }
        if (columnTypes.get("longitude") != ColumnType.DOUBLE) {
            throw new IllegalStateException("Invalid type 'double' for column 'longitude'");
        }
        if (!columnTypes.containsKey("locationName")) {
            throw new IllegalStateException("Missing column 'locationName'");
        }
        if (columnTypes.get("locationName") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'locationName'");
        }
        if (!columnTypes.containsKey("mood")) {
            throw new IllegalStateException("Missing column 'mood'");
        }
        if (columnTypes.get("mood") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'mood'");
        }
        if (!columnTypes.containsKey("shape")) {
            throw new IllegalStateException("Missing column 'shape'");
        }
        if (columnTypes.get("shape") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'shape'");
        }
        if (!columnTypes.containsKey("birthday")) {
            throw new IllegalStateException("Missing column 'birthday'");
        }
        if (columnTypes.get("birthday") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'birthday'");
        }
        if (!columnTypes.containsKey("height")) {
            throw new IllegalStateException("Missing column 'height'");
        }
        if (columnTypes.get("height") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'height'");
        }
        if (!columnTypes.containsKey("verified")) {
            throw new IllegalStateException("Missing column 'verified'");
        }
        if (columnTypes.get("verified") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'verified'");
        }
        if (!columnTypes.containsKey("femverified")) {
            throw new IllegalStateException("Missing column 'femverified'");
        }
        if (columnTypes.get("femverified") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'femverified'");
        }
        if (!columnTypes.containsKey("gcm")) {
            throw new IllegalStateException("Missing column 'gcm'");
        }
        if (columnTypes.get("gcm") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'gcm'");
        }
        if (!columnTypes.containsKey("canid")) {
            throw new IllegalStateException("Missing column 'canid'");
        }
        if (columnTypes.get("canid") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'canid'");
        }
        if (!columnTypes.containsKey("password")) {
            throw new IllegalStateException("Missing column 'password'");
        }
        if (columnTypes.get("password") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'password'");
        }
        if (!columnTypes.containsKey("thumbName")) {
            throw new IllegalStateException("Missing column 'thumbName'");
        }
        if (columnTypes.get("thumbName") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'thumbName'");
        }
        if (!columnTypes.containsKey("email")) {
            throw new IllegalStateException("Missing column 'email'");
        }
        if (columnTypes.get("email") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'email'");
        }
        if (!columnTypes.containsKey("aboutme")) {
            throw new IllegalStateException("Missing column 'aboutme'");
        }
        if (columnTypes.get("aboutme") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'aboutme'");
        }
        if (!columnTypes.containsKey("logindate")) {
            throw new IllegalStateException("Missing column 'logindate'");
        }
        if (columnTypes.get("logindate") != ColumnType.DATE) {
            throw new IllegalStateException("Invalid type 'Date' for column 'logindate'");
        }
        // For link columns, besides the LINK_LIST type only the existence of the target table is
        // checked; the table a link actually points to is not compared.
        if (!columnTypes.containsKey("msglist")) {
            throw new IllegalStateException("Missing column 'msglist'");
        }
        if (columnTypes.get("msglist") != ColumnType.LINK_LIST) {
            throw new IllegalStateException("Invalid type 'Messages' for column 'msglist'");
        }
        if (!transaction.hasTable("class_Messages")) {
            throw new IllegalStateException("Missing table 'class_Messages' for column 'msglist'");
        }
        if (!columnTypes.containsKey("usersTexted")) {
            throw new IllegalStateException("Missing column 'usersTexted'");
        }
        if (columnTypes.get("usersTexted") != ColumnType.LINK_LIST) {
            throw new IllegalStateException("Invalid type 'UsersTexted' for column 'usersTexted'");
        }
        if (!transaction.hasTable("class_UsersTexted")) {
            throw new IllegalStateException("Missing table 'class_UsersTexted' for column 'usersTexted'");
        }
        if (!columnTypes.containsKey("autologinEnabled")) {
            throw new IllegalStateException("Missing column 'autologinEnabled'");
        }
        if (columnTypes.get("autologinEnabled") != ColumnType.INTEGER) {
            throw new IllegalStateException("Invalid type 'int' for column 'autologinEnabled'");
        }
        if (!columnTypes.containsKey("uuid")) {
            throw new IllegalStateException("Missing column 'uuid'");
        }
        if (columnTypes.get("uuid") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'uuid'");
        }
        if (!columnTypes.containsKey("sdkversion")) {
            throw new IllegalStateException("Missing column 'sdkversion'");
        }
        if (columnTypes.get("sdkversion") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'sdkversion'");
        }

        // Rebuilt from scratch on each validation: every model field must resolve to a column, and
        // a -1 from getColumnIndex becomes a RealmMigrationNeededException naming the field. This
        // map is what getColumnIndices hands to code that addresses columns by field name.
        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            if (index == -1) {
                throw new RealmMigrationNeededException("Field '" + fieldName + "' not found for type CurrUser");
            }
            columnIndices.put(fieldName, index);
        }
        // The per-field statics are filled last, after every check, so the accessors move to new
        // positions only once the schema is known to match.
        INDEX_USERID = table.getColumnIndex("userid");
        INDEX_USERNAME = table.getColumnIndex("username");
        INDEX_AGE = table.getColumnIndex("age");
        INDEX_PROFILEPICTURE = table.getColumnIndex("profilepicture");
        INDEX_LATITUDE = table.getColumnIndex("latitude");
        INDEX_LONGITUDE = table.getColumnIndex("longitude");
        INDEX_LOCATIONNAME = table.getColumnIndex("locationName");
        INDEX_MOOD = table.getColumnIndex("mood");
        INDEX_SHAPE = table.getColumnIndex("shape");
        INDEX_BIRTHDAY = table.getColumnIndex("birthday");
        INDEX_HEIGHT = table.getColumnIndex("height");
        INDEX_VERIFIED = table.getColumnIndex("verified");
        INDEX_FEMVERIFIED = table.getColumnIndex("femverified");
        INDEX_GCM = table.getColumnIndex("gcm");
        INDEX_CANID = table.getColumnIndex("canid");
        INDEX_PASSWORD = table.getColumnIndex("password");
        INDEX_THUMBNAME = table.getColumnIndex("thumbName");
        INDEX_EMAIL = table.getColumnIndex("email");
        INDEX_ABOUTME = table.getColumnIndex("aboutme");
        INDEX_LOGINDATE = table.getColumnIndex("logindate");
        INDEX_MSGLIST = table.getColumnIndex("msglist");
        INDEX_USERSTEXTED = table.getColumnIndex("usersTexted");
        INDEX_AUTOLOGINENABLED = table.getColumnIndex("autologinEnabled");
        INDEX_UUID = table.getColumnIndex("uuid");
        INDEX_SDKVERSION = table.getColumnIndex("sdkversion");
    }

    /**
     * Field names in the same order initTable adds the columns; wrapped as unmodifiable so the one
     * shared list returned by getFieldNames cannot be altered through that reference.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("userid");
        fieldNames.add("username");
        fieldNames.add("age");
        fieldNames.add("profilepicture");
        fieldNames.add("latitude");
        fieldNames.add("longitude");
        fieldNames.add("locationName");
        fieldNames.add("mood");
        fieldNames.add("shape");
        fieldNames.add("birthday");
        fieldNames.add("height");
        fieldNames.add("verified");
        fieldNames.add("femverified");
        fieldNames.add("gcm");
        fieldNames.add("canid");
        fieldNames.add("password");
        fieldNames.add("thumbName");
        fieldNames.add("email");
        fieldNames.add("aboutme");
        fieldNames.add("logindate");
        fieldNames.add("msglist");
        fieldNames.add("usersTexted");
        fieldNames.add("autologinEnabled");
        fieldNames.add("uuid");
        fieldNames.add("sdkversion");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Returns the shared list itself; validateTable iterates it to build columnIndices.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Null until validateTable reaches its field loop; afterwards it maps each of the 25 field
     * names to its column position in the validated table.
     */
    private static Map<String, Long> columnIndices;
    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Builds or updates one CurrUser from a parsed JSONObject. With update set, a non-null userid
     * is looked up through the primary key, and a match is wrapped in a new proxy; otherwise a
     * fresh row is created. Each field is then written only when its key is present and non-null,
     * because JSONObject.isNull is true both for a missing key and for an explicit null, so on
     * update absent keys keep their stored values, with logindate as the exception.
     */
    public static CurrUser createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        CurrUser obj = null;
        if (update) {
            Table table = realm.getTable(CurrUser.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (!json.isNull("userid")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("userid"));
                // -1 means no row has that key; obj stays null and the method falls through to
                // createObject below instead of failing.
                if (rowIndex != -1) {
                    obj = new CurrUserRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getRow(rowIndex);
                }
            }
        }
        // Reached when update is false, when userid is missing or null, or when no row matched;
        // the row is created without a key value, and userid, if present, is written by the next
        // step.
        if (obj == null) {
            obj = realm.createObject(CurrUser.class);
        }
        if (!json.isNull("userid")) {
            obj.setUserid(json.getString("userid"));
        }
        if (!json.isNull("username")) {
            obj.setUsername(json.getString("username"));
        }
        if (!json.isNull("age")) {
            obj.setAge(json.getString("age"));
        }
        if (!json.isNull("profilepicture")) {
            obj.setProfilepicture(json.getString("profilepicture"));
        }
        // getDouble also converts a numeric string such as "37.9"; any other value throws
        // JSONException after the earlier fields have already been written.
        if (!json.isNull("latitude")) {
            obj.setLatitude(json.getDouble("latitude"));
        }
        if (!json.isNull("longitude")) {
            obj.setLongitude(json.getDouble("longitude"));
        }
        if (!json.isNull("locationName")) {
            obj.setLocationName(json.getString("locationName"));
        }
        if (!json.isNull("mood")) {
            obj.setMood(json.getString("mood"));
        }
        if (!json.isNull("shape")) {
            obj.setShape(json.getString("shape"));
        }
        if (!json.isNull("birthday")) {
            obj.setBirthday(json.getString("birthday"));
        }
        if (!json.isNull("height")) {
            obj.setHeight(json.getString("height"));
        }
        if (!json.isNull("verified")) {
            obj.setVerified(json.getString("verified"));
        }
        if (!json.isNull("femverified")) {
            obj.setFemverified(json.getString("femverified"));
        }
        if (!json.isNull("gcm")) {
            obj.setGcm(json.getString("gcm"));
        }
        if (!json.isNull("canid")) {
            obj.setCanid(json.getString("canid"));
        }
        if (!json.isNull("password")) {
            obj.setPassword(json.getString("password"));
        }
        if (!json.isNull("thumbName")) {
            obj.setThumbName(json.getString("thumbName"));
        }
        if (!json.isNull("email")) {
            obj.setEmail(json.getString("email"));
        }
        if (!json.isNull("aboutme")) {
            obj.setAboutme(json.getString("aboutme"));
        }
        // Unlike the other fields, a missing or null logindate is not skipped: it stores new
        // Date(0), the epoch, so an update whose JSON omits this key overwrites any existing login
        // date.
        if (json.isNull("logindate")) {
            obj.setLogindate(new java.util.Date(0));
        } else {
            Object timestamp = json.get("logindate");
            // A string is parsed by JsonUtils.stringToDate, and anything else is read as epoch
            // milliseconds; for example 1000 becomes a Date one second after the epoch.
            if (timestamp instanceof String) {
                obj.setLogindate(JsonUtils.stringToDate((String) timestamp));
            } else {
                obj.setLogindate(new Date(json.getLong("logindate")));
            }
        }
        // A present list replaces the existing links: the list is cleared first, then each element
        // is built or updated by MessagesRealmProxy with the same update flag and appended in
        // array order. An empty array leaves the list empty, while a missing or null key keeps the
        // old links.
        if (!json.isNull("msglist")) {
            obj.getMsglist().clear();
            JSONArray array = json.getJSONArray("msglist");
            for (int i = 0; i < array.length(); i++) {
                Messages item = MessagesRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getMsglist().add(item);
            }
        }
        // Same replace-then-rebuild handling for usersTexted, delegating each element to
        // UsersTextedRealmProxy with the caller's update flag.
        if (!json.isNull("usersTexted")) {
            obj.getUsersTexted().clear();
            JSONArray array = json.getJSONArray("usersTexted");
            for (int i = 0; i < array.length(); i++) {
                UsersTexted item = UsersTextedRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getUsersTexted().add(item);
            }
        }
        // getInt throws JSONException for a value that cannot be read as a number; the fields
        // already written above stay written.
        if (!json.isNull("autologinEnabled")) {
            obj.setAutologinEnabled(json.getInt("autologinEnabled"));
        }
        if (!json.isNull("uuid")) {
            obj.setUuid(json.getString("uuid"));
        }
        if (!json.isNull("sdkversion")) {
            obj.setSdkversion(json.getString("sdkversion"));
        }
        return obj;
    }

    /**
     * Reads one JSON object from a streaming reader into a newly created row. There is no update
     * flag and no primary-key lookup, so every call adds a row. The reader must sit at the start
     * of an object, and on return it sits just past that object's closing brace, which the msglist
     * and usersTexted loops below rely on when they hand the same reader to the child proxies.
     */
    public static CurrUser createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The row is created before any field is read and without a key value; userid is set only
        // if the stream contains it.
        CurrUser obj = realm.createObject(CurrUser.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("userid")) {
                // A JSON null is consumed with skipValue so the reader advances past it, and the
                // field keeps whatever value the new row started with; the same pattern repeats
                // for every field below.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setUserid(reader.nextString());
                }
            } else if (name.equals("username")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setUsername(reader.nextString());
                }
            } else if (name.equals("age")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setAge(reader.nextString());
                }
            } else if (name.equals("profilepicture")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setProfilepicture(reader.nextString());
                }
            } else if (name.equals("latitude")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    // nextDouble also parses a quoted numeric string; a non-numeric string makes
                    // it throw NumberFormatException and stops the import mid-object.
                    obj.setLatitude(reader.nextDouble());
                }
            } else if (name.equals("longitude")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setLongitude(reader.nextDouble());
                }
            } else if (name.equals("locationName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setLocationName(reader.nextString());
                }
            } else if (name.equals("mood")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setMood(reader.nextString());
                }
            } else if (name.equals("shape")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setShape(reader.nextString());
                }
            } else if (name.equals("birthday")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setBirthday(reader.nextString());
                }
            } else if (name.equals("height")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setHeight(reader.nextString());
                }
            } else if (name.equals("verified")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setVerified(reader.nextString());
                }
            } else if (name.equals("femverified")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setFemverified(reader.nextString());
                }
            } else if (name.equals("gcm")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setGcm(reader.nextString());
                }
            } else if (name.equals("canid")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setCanid(reader.nextString());
                }
            } else if (name.equals("password")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setPassword(reader.nextString());
                }
            } else if (name.equals("thumbName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setThumbName(reader.nextString());
                }
            } else if (name.equals("email")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setEmail(reader.nextString());
                }
            } else if (name.equals("aboutme")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setAboutme(reader.nextString());
                }
            } else if (name.equals("logindate")) {
                // Unlike createOrUpdateUsingJsonObject, a null logindate here leaves the date
                // untouched rather than writing the epoch.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else if (reader.peek() == JsonToken.NUMBER) {
                    // Negative timestamps are ignored
                    long timestamp = reader.nextLong();
                    // The test is greater than -1, so 0 is accepted and stored as the epoch, while
                    // -1 and below are dropped without setting the field.
                    if (timestamp > -1) {
                        obj.setLogindate(new Date(timestamp));
                    }
                } else {
                    // Any other token goes to JsonUtils.stringToDate; a boolean, object or array
                    // token here makes nextString throw IllegalStateException.
                    obj.setLogindate(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("msglist")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    // Each element is read by the child proxy, which consumes one object per call,
                    // so hasNext turns false at the closing bracket; items are appended in array
                    // order to the new row's list.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Messages item = MessagesRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getMsglist().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("usersTexted")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        UsersTexted item = UsersTextedRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getUsersTexted().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("autologinEnabled")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    // nextInt rejects values outside the int range, such as 3000000000, and
                    // fractional numbers, throwing NumberFormatException.
                    obj.setAutologinEnabled(reader.nextInt());
                }
            } else if (name.equals("uuid")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setUuid(reader.nextString());
                }
            } else if (name.equals("sdkversion")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setSdkversion(reader.nextString());
                }
            } else {
                // An unknown name is skipped together with its whole value, including nested
                // objects or arrays, so extra keys in the stream do not break parsing.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Returns a managed CurrUser in the given Realm for the supplied object. An object already
     * managed by a Realm with the same id is returned unchanged. Otherwise, when update is set and
     * a row with the same userid exists, that row is overwritten through update; in every other
     * case copy creates a new row. The cache maps each source object to its managed counterpart so
     * an object reached more than once through the link lists can be reused instead of copied
     * again.
     */
    public static CurrUser copyOrUpdate(Realm realm, CurrUser object, boolean update, Map<RealmObject,RealmObject> cache) {
        if (object.realm != null && object.realm.getId() == realm.getId()) {
            return object;
        }
        CurrUser realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(CurrUser.class);
            long pkColumnIndex = table.getPrimaryKey();
            // findFirstString returns -1 when no row matches; canUpdate is then cleared so the
            // object falls through to copy with the original update flag.
            long rowIndex = table.findFirstString(pkColumnIndex, object.getUserid());
            if (rowIndex != -1) {
                realmObject = new CurrUserRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getRow(rowIndex);
                // Registering the match before update runs lets any nested reference back to this
                // same source object resolve to this proxy through the cache.
                cache.put(object, realmObject);
            } else {
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else  {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row keyed by the source's userid and registers it in the cache before
     * descending into the link lists, so a child that refers back to this object finds the new row
     * instead of creating another. Null strings become "" and a null logindate becomes new
     * Date(0), so none of these columns is left holding null after a copy; the doubles and the int
     * are copied as they are.
     */
    public static CurrUser copy(Realm realm, CurrUser newObject, boolean update, Map<RealmObject,RealmObject> cache) {
        CurrUser realmObject = realm.createObject(CurrUser.class, newObject.getUserid());
        cache.put(newObject, realmObject);
        // userid was already given to createObject; writing it again stores the same value, or ""
        // when the source had null.
        realmObject.setUserid(newObject.getUserid() != null ? newObject.getUserid() : "");
        realmObject.setUsername(newObject.getUsername() != null ? newObject.getUsername() : "");
        realmObject.setAge(newObject.getAge() != null ? newObject.getAge() : "");
        realmObject.setProfilepicture(newObject.getProfilepicture() != null ? newObject.getProfilepicture() : "");
        realmObject.setLatitude(newObject.getLatitude());
        realmObject.setLongitude(newObject.getLongitude());
        realmObject.setLocationName(newObject.getLocationName() != null ? newObject.getLocationName() : "");
        realmObject.setMood(newObject.getMood() != null ? newObject.getMood() : "");
        realmObject.setShape(newObject.getShape() != null ? newObject.getShape() : "");
        realmObject.setBirthday(newObject.getBirthday() != null ? newObject.getBirthday() : "");
        realmObject.setHeight(newObject.getHeight() != null ? newObject.getHeight() : "");
        realmObject.setVerified(newObject.getVerified() != null ? newObject.getVerified() : "");
        realmObject.setFemverified(newObject.getFemverified() != null ? newObject.getFemverified() : "");
        realmObject.setGcm(newObject.getGcm() != null ? newObject.getGcm() : "");
        realmObject.setCanid(newObject.getCanid() != null ? newObject.getCanid() : "");
        realmObject.setPassword(newObject.getPassword() != null ? newObject.getPassword() : "");
        realmObject.setThumbName(newObject.getThumbName() != null ? newObject.getThumbName() : "");
        realmObject.setEmail(newObject.getEmail() != null ? newObject.getEmail() : "");
        realmObject.setAboutme(newObject.getAboutme() != null ? newObject.getAboutme() : "");
        realmObject.setLogindate(newObject.getLogindate() != null ? newObject.getLogindate() : new Date(0));

        // A null source list is skipped and leaves the new row's list empty. Each child is taken
        // from the cache when that exact source object was already handled in this operation,
        // otherwise MessagesRealmProxy.copyOrUpdate copies or updates it with the caller's update
        // flag, and the result is appended in source order.
        RealmList<Messages> msglistList = newObject.getMsglist();
        if (msglistList != null) {
            RealmList<Messages> msglistRealmList = realmObject.getMsglist();
            for (int i = 0; i < msglistList.size(); i++) {
                Messages msglistItem = msglistList.get(i);
                Messages cachemsglist = (Messages) cache.get(msglistItem);
                if (cachemsglist != null) {
                    msglistRealmList.add(cachemsglist);
                } else {
                    msglistRealmList.add(MessagesRealmProxy.copyOrUpdate(realm, msglistList.get(i), update, cache));
                }
            }
        }

        // Same cache-first handling for usersTexted, delegating uncached children to
        // UsersTextedRealmProxy.copyOrUpdate.
        RealmList<UsersTexted> usersTextedList = newObject.getUsersTexted();
        if (usersTextedList != null) {
            RealmList<UsersTexted> usersTextedRealmList = realmObject.getUsersTexted();
            for (int i = 0; i < usersTextedList.size(); i++) {
                UsersTexted usersTextedItem = usersTextedList.get(i);
                UsersTexted cacheusersTexted = (UsersTexted) cache.get(usersTextedItem);
                if (cacheusersTexted != null) {
                    usersTextedRealmList.add(cacheusersTexted);
                } else {
                    usersTextedRealmList.add(UsersTextedRealmProxy.copyOrUpdate(realm, usersTextedList.get(i), update, cache));
                }
            }
        }

        // autologinEnabled is a primitive int, so it is copied directly with no null substitute.
        realmObject.setAutologinEnabled(newObject.getAutologinEnabled());
        realmObject.setUuid(newObject.getUuid() != null ? newObject.getUuid() : "");
        realmObject.setSdkversion(newObject.getSdkversion() != null ? newObject.getSdkversion() : "");
        return realmObject;
    }

    /**
     * Overwrites every field of an already managed row with the values of newObject, except
     * userid, which already matches because the row was found by that key. Null strings and a null
     * date get the same "" and new Date(0) substitutes used by copy.
     */
    static CurrUser update(Realm realm, CurrUser realmObject, CurrUser newObject, Map<RealmObject, RealmObject> cache) {
        realmObject.setUsername(newObject.getUsername() != null ? newObject.getUsername() : "");
        realmObject.setAge(newObject.getAge() != null ? newObject.getAge() : "");
        realmObject.setProfilepicture(newObject.getProfilepicture() != null ? newObject.getProfilepicture() : "");
        realmObject.setLatitude(newObject.getLatitude());
        realmObject.setLongitude(newObject.getLongitude());
        realmObject.setLocationName(newObject.getLocationName() != null ? newObject.getLocationName() : "");
        realmObject.setMood(newObject.getMood() != null ? newObject.getMood() : "");
        realmObject.setShape(newObject.getShape() != null ? newObject.getShape() : "");
        realmObject.setBirthday(newObject.getBirthday() != null ? newObject.getBirthday() : "");
        realmObject.setHeight(newObject.getHeight() != null ? newObject.getHeight() : "");
        realmObject.setVerified(newObject.getVerified() != null ? newObject.getVerified() : "");
        realmObject.setFemverified(newObject.getFemverified() != null ? newObject.getFemverified() : "");
        realmObject.setGcm(newObject.getGcm() != null ? newObject.getGcm() : "");
        realmObject.setCanid(newObject.getCanid() != null ? newObject.getCanid() : "");
        realmObject.setPassword(newObject.getPassword() != null ? newObject.getPassword() : "");
        realmObject.setThumbName(newObject.getThumbName() != null ? newObject.getThumbName() : "");
        realmObject.setEmail(newObject.getEmail() != null ? newObject.getEmail() : "");
        realmObject.setAboutme(newObject.getAboutme() != null ? newObject.getAboutme() : "");
        realmObject.setLogindate(newObject.getLogindate() != null ? newObject.getLogindate() : new Date(0));
        // Link lists are replaced rather than merged: existing links are cleared first, and a null
        // source list leaves the list empty. Uncached children are passed update true whatever
        // flag the top-level call had, so a child whose key already exists is updated in place.
        RealmList<Messages> msglistList = newObject.getMsglist();
        RealmList<Messages> msglistRealmList = realmObject.getMsglist();
        msglistRealmList.clear();
        if (msglistList != null) {
            for (int i = 0; i < msglistList.size(); i++) {
                Messages msglistItem = msglistList.get(i);
                Messages cachemsglist = (Messages) cache.get(msglistItem);
                if (cachemsglist != null) {
                    msglistRealmList.add(cachemsglist);
                } else {
                    msglistRealmList.add(MessagesRealmProxy.copyOrUpdate(realm, msglistList.get(i), true, cache));
                }
            }
        }
        // Same clear-then-rebuild handling for usersTexted, with children also passed update true.
        RealmList<UsersTexted> usersTextedList = newObject.getUsersTexted();
        RealmList<UsersTexted> usersTextedRealmList = realmObject.getUsersTexted();
        usersTextedRealmList.clear();
        if (usersTextedList != null) {
            for (int i = 0; i < usersTextedList.size(); i++) {
                UsersTexted usersTextedItem = usersTextedList.get(i);
                UsersTexted cacheusersTexted = (UsersTexted) cache.get(usersTextedItem);
                if (cacheusersTexted != null) {
                    usersTextedRealmList.add(cacheusersTexted);
                } else {
                    usersTextedRealmList.add(UsersTextedRealmProxy.copyOrUpdate(realm, usersTextedList.get(i), true, cache));
                }
            }
        }
        realmObject.setAutologinEnabled(newObject.getAutologinEnabled());
        realmObject.setUuid(newObject.getUuid() != null ? newObject.getUuid() : "");
        realmObject.setSdkversion(newObject.getSdkversion() != null ? newObject.getSdkversion() : "");
        return realmObject;
    }

    /**
     * An invalid object returns "Invalid object" before any getter reads the row. Otherwise each
     * field is printed as name and value in braces, null strings print as null, each link list
     * prints only its size, for example RealmList<Messages>[3], and the date prints through
     * Date.toString.
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("CurrUser = [");
        stringBuilder.append("{userid:");
        stringBuilder.append(getUserid() != null ? getUserid() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{username:");
        stringBuilder.append(getUsername() != null ? getUsername() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{age:");
        stringBuilder.append(getAge() != null ? getAge() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{profilepicture:");
        stringBuilder.append(getProfilepicture() != null ? getProfilepicture() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{latitude:");
        stringBuilder.append(getLatitude());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{longitude:");
        stringBuilder.append(getLongitude());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{locationName:");
        stringBuilder.append(getLocationName() != null ? getLocationName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mood:");
        stringBuilder.append(getMood() != null ? getMood() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{shape:");
        stringBuilder.append(getShape() != null ? getShape() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{birthday:");
        stringBuilder.append(getBirthday() != null ? getBirthday() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{height:");
        stringBuilder.append(getHeight() != null ? getHeight() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{verified:");
        stringBuilder.append(getVerified() != null ? getVerified() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{femverified:");
        stringBuilder.append(getFemverified() != null ? getFemverified() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{gcm:");
        stringBuilder.append(getGcm() != null ? getGcm() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{canid:");
        stringBuilder.append(getCanid() != null ? getCanid() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{password:");
        stringBuilder.append(getPassword() != null ? getPassword() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{thumbName:");
        stringBuilder.append(getThumbName() != null ? getThumbName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{email:");
        stringBuilder.append(getEmail() != null ? getEmail() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{aboutme:");
        stringBuilder.append(getAboutme() != null ? getAboutme() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{logindate:");
        stringBuilder.append(getLogindate());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{msglist:");
        stringBuilder.append("RealmList<Messages>[").append(getMsglist().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{usersTexted:");
        stringBuilder.append("RealmList<UsersTexted>[").append(getUsersTexted().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{autologinEnabled:");
        stringBuilder.append(getAutologinEnabled());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{uuid:");
        stringBuilder.append(getUuid() != null ? getUuid() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sdkversion:");
        stringBuilder.append(getSdkversion() != null ? getSdkversion() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Derived from the Realm file path, the table name and the row index, never from field values,
     * so two proxies for the same row hash alike, in step with equals. The long index is folded
     * into an int by XORing its high and low halves: index 5 contributes 5, and index 2^32
     * contributes 1.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only when they are the same class and refer to the same row index of
     * the same-named table in a Realm at the same path; field contents are never compared, so two
     * rows holding identical data are still unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a plain unmanaged CurrUser is never equal to a proxy, even
        // when it holds the same data.
        if (o == null || getClass() != o.getClass()) return false;

        CurrUserRealmProxy aCurrUser = (CurrUserRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aCurrUser.realm.getPath();
        // Null-tolerant comparison: two null paths count as equal, one null and one non-null do
        // not; the table names below are compared the same way.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aCurrUser.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aCurrUser.row.getIndex()) return false;

        return true;
    }

}
