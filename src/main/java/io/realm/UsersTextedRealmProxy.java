/*
 * Maps the UsersTexted model onto a Realm table named class_UsersTexted, which has twelve string
 * columns and one boolean column. validateTable must run before any accessor is used. It checks
 * the stored table's shape and fills the static column indices that every getter and setter reads;
 * until then each index holds 0. initTable creates the table when it is absent, and the static
 * JSON and copy methods each get a fresh row from realm.createObject and fill it through the
 * overridden setters. Equality and hashing depend on the Realm path, the table name and the row
 * index, never on field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import gr.fenlavel.guythegnetwork.DB.UsersTexted;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersTextedRealmProxy extends UsersTexted {

  /**
   * Maps each name in FIELD_NAMES to its column index in the stored table. validateTable builds
   * it, so it stays null until the first successful validation, and getColumnIndices returns null
   * before then.
   */
  private static Map<String, Long> columnIndices;
  /**
   * Field names in schema order, the same order initTable adds the columns in. On a freshly
   * created table, currUser is therefore column 0 and available is column 12.
   */
  private static final List<String> FIELD_NAMES;

  static {
    final List<String> fieldNames = new ArrayList<String>();
    fieldNames.add("currUser");
    fieldNames.add("textedUserID");
    fieldNames.add("textedUsername");
    fieldNames.add("textedMood");
    fieldNames.add("textedHeight");
    fieldNames.add("textedBirthday");
    fieldNames.add("textedShape");
    fieldNames.add("textedThumb");
    fieldNames.add("textedPic");
    fieldNames.add("textedLocation");
    fieldNames.add("textedFemVer");
    fieldNames.add("lastseentime");
    fieldNames.add("available");
    // The unmodifiable wrapper makes add or remove on the list returned by getFieldNames throw
    // UnsupportedOperationException, so callers cannot change the shared schema order.
    FIELD_NAMES = Collections.unmodifiableList(fieldNames);
  }

  /**
   * Every accessor below follows one pattern. It calls realm.checkIfValid before touching the row,
   * then reads or writes the column whose position validateTable stored in the matching static
   * INDEX_ field.
   */
  @Override
public String getCurrUser() {
    realm.checkIfValid();
    return row.getString(INDEX_CURRUSER);
  }

  /**
   * The value goes straight into the backing row, so Realm's rule that changes happen inside a
   * write transaction applies to every setter here.
   */
  @Override
public void setCurrUser(String value) {
    realm.checkIfValid();
    row.setString(INDEX_CURRUSER, value);
  }

  @Override
public String getTextedUserID() {
    realm.checkIfValid();
    return row.getString(INDEX_TEXTEDUSERID);
  }

  @Override
public void setTextedUserID(String value) {
    realm.checkIfValid();
    row.setString(INDEX_TEXTEDUSERID, value);
  }

  @Override
public String getTextedUsername() {
    realm.checkIfValid();
    return row.getString(INDEX_TEXTEDUSERNAME);
  }

  @Override
public void setTextedUsername(String value) {
    realm.checkIfValid();
    row.setString(INDEX_TEXTEDUSERNAME, value);
  }

  @Override
public String getTextedMood() {
    realm.checkIfValid();
    return row.getString(INDEX_TEXTEDMOOD);
  }

  @Override
public void setTextedMood(String value) {
    realm.checkIfValid();
    row.setString(INDEX_TEXTEDMOOD, value);
  }

  @Override
public String getTextedHeight() {
    realm.checkIfValid();
    return row.getString(INDEX_TEXTEDHEIGHT);
  }

  @Override
public void setTextedHeight(String value) {
    realm.checkIfValid();
    row.setString(INDEX_TEXTEDHEIGHT, value);
  }

  @Override
public String getTextedBirthday() {
    realm.checkIfValid();
    return row.getString(INDEX_TEXTEDBIRTHDAY);
  }

  @Override
public void setTextedBirthday(String value) {
    realm.checkIfValid();
    row.setString(INDEX_TEXTEDBIRTHDAY, value);
  }

  @Override
public String getTextedShape() {
    realm.checkIfValid();
    return row.getString(INDEX_TEXTEDSHAPE);
  }

  @Override
public void setTextedShape(String value) {
    realm.checkIfValid();
    row.setString(INDEX_TEXTEDSHAPE, value);
  }

  @Override
public String getTextedThumb() {
    realm.checkIfValid();
    return row.getString(INDEX_TEXTEDTHUMB);
  }

  @Override
public void setTextedThumb(String value) {
    realm.checkIfValid();
    row.setString(INDEX_TEXTEDTHUMB, value);
  }

  @Override
public String getTextedPic() {
    realm.checkIfValid();
    return row.getString(INDEX_TEXTEDPIC);
  }

  @Override
public void setTextedPic(String value) {
    realm.checkIfValid();
    row.setString(INDEX_TEXTEDPIC, value);
  }

  @Override
public String getTextedLocation() {
    realm.checkIfValid();
    return row.getString(INDEX_TEXTEDLOCATION);
  }

  @Override
public void setTextedLocation(String value) {
    realm.checkIfValid();
    row.setString(INDEX_TEXTEDLOCATION, value);
  }

  @Override
public String getTextedFemVer() {
    realm.checkIfValid();
    return row.getString(INDEX_TEXTEDFEMVER);
  }

  @Override
public void setTextedFemVer(String value) {
    realm.checkIfValid();
    row.setString(INDEX_TEXTEDFEMVER, value);
  }

  @Override
public String getLastseentime() {
    realm.checkIfValid();
    return row.getString(INDEX_LASTSEENTIME);
  }

  @Override
public void setLastseentime(String value) {
    realm.checkIfValid();
    row.setString(INDEX_LASTSEENTIME, value);
  }

  /**
   * The only boolean column is read with getBoolean; all other columns use getString.
   */
  @Override
public boolean isAvailable() {
    realm.checkIfValid();
    return row.getBoolean(INDEX_AVAILABLE);
  }

  @Override
public void setAvailable(boolean value) {
    realm.checkIfValid();
    row.setBoolean(INDEX_AVAILABLE, value);
  }

  /**
   * Returns the class_UsersTexted table, creating it and its thirteen columns only on the first
   * call for a Realm file.
   */
  public static Table initTable(ImplicitTransaction transaction) {
    Table table;
    // When the table already exists, it is returned as it stands without any column check;
    // validateTable is the step that catches a stored table with the wrong shape.
    if (!transaction.hasTable("class_UsersTexted")) {
      table = transaction.getTable("class_UsersTexted");
      // The column order here must stay in step with FIELD_NAMES, because on a new table a field's
      // position in that list equals its column index.
      table.addColumn(ColumnType.STRING, "currUser");
      table.addColumn(ColumnType.STRING, "textedUserID");
      table.addColumn(ColumnType.STRING, "textedUsername");
      table.addColumn(ColumnType.STRING, "textedMood");
      table.addColumn(ColumnType.STRING, "textedHeight");
      table.addColumn(ColumnType.STRING, "textedBirthday");
      table.addColumn(ColumnType.STRING, "textedShape");
      table.addColumn(ColumnType.STRING, "textedThumb");
      table.addColumn(ColumnType.STRING, "textedPic");
      table.addColumn(ColumnType.STRING, "textedLocation");
      table.addColumn(ColumnType.STRING, "textedFemVer");
      table.addColumn(ColumnType.STRING, "lastseentime");
      table.addColumn(ColumnType.BOOLEAN, "available");
      table.setPrimaryKey("");
    } else {
      table = transaction.getTable("class_UsersTexted");
    }
    return table;
  }

  /**
   * Checks that the stored table matches this model, then records where each column lives. A
   * missing table throws RealmMigrationNeededException, while a wrong column count, name or type
   * throws IllegalStateException.
   */
  public static void validateTable(ImplicitTransaction transaction) {
    if (!transaction.hasTable("class_UsersTexted")) {
      throw new RealmMigrationNeededException("The UsersTexted class is missing from the schema for this Realm.");
    }
    Table table = transaction.getTable("class_UsersTexted");
    // The count must be exactly 13. An extra column fails here even when all thirteen expected
    // names are present, and so does a table with 12 columns.
    if (table.getColumnCount() != 13) {
      throw new IllegalStateException("Column count does not match");
    }
    Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
    // Reads the name and type of columns 0 to 12 into a map so each field can be looked up by
    // name, whatever order the columns are stored in.
    for (long i = 0; i < 13; i++) {
      columnTypes.put(table.getColumnName(i), table.getColumnType(i));
    }

    // Each field is checked first for presence and then for type, and the first mismatch stops
    // validation. For example, a table whose available column is stored as STRING passes every
    // string check and then fails on the boolean check.
    if (!columnTypes.containsKey("currUser")) {
      throw new IllegalStateException("Missing column 'currUser'");
    }
    if (columnTypes.get("currUser") != ColumnType.STRING) {
      throw new IllegalStateException("Invalid type 'String' for column 'currUser'");
    }

    if (!columnTypes.containsKey("textedUserID")) {
      throw new IllegalStateException("Missing column 'textedUserID'");
    }
    if (columnTypes.get("textedUserID") != ColumnType.STRING) {
      throw new IllegalStateException("Invalid type 'String' for column 'textedUserID'");
    }

    if (!columnTypes.containsKey("textedUsername")) {
      throw new IllegalStateException("Missing column 'textedUsername'");
    }
    if (columnTypes.get("textedUsername") != ColumnType.STRING) {
      throw new IllegalStateException("Invalid type 'String' for column 'textedUsername'");
    }

    if (!columnTypes.containsKey("textedMood")) {
      throw new IllegalStateException("Missing column 'textedMood'");
    }
    if (columnTypes.get("textedMood") != ColumnType.STRING) {
      throw new IllegalStateException("Invalid type 'String' for column 'textedMood'");
    }

    if (!columnTypes.containsKey("textedHeight")) {
      throw new IllegalStateException("Missing column 'textedHeight'");
    }
    if (columnTypes.get("textedHeight") != ColumnType.STRING) {
      throw new IllegalStateException("Invalid type 'String' for column 'textedHeight'");
    }

    if (!columnTypes.containsKey("textedBirthday")) {
      throw new IllegalStateException("Missing column 'textedBirthday'");
    }
    if (columnTypes.get("textedBirthday") != ColumnType.STRING) {
      throw new IllegalStateException("Invalid type 'String' for column 'textedBirthday'");
    }

    if (!columnTypes.containsKey("textedShape")) {
      throw new IllegalStateException("Missing column 'textedShape'");
    }
    if (columnTypes.get("textedShape") != ColumnType.STRING) {
      throw new IllegalStateException("Invalid type 'String' for column 'textedShape'");
    }

    if (!columnTypes.containsKey("textedThumb")) {
      throw new IllegalStateException("Missing column 'textedThumb'");
    }
    if (columnTypes.get("textedThumb") != ColumnType.STRING) {
      throw new IllegalStateException("Invalid type 'String' for column 'textedThumb'");
    }

    if (!columnTypes.containsKey("textedPic")) {
      throw new IllegalStateException("Missing column 'textedPic'");
    }
    if (columnTypes.get("textedPic") != ColumnType.STRING) {
      throw new IllegalStateException("Invalid type 'String' for column 'textedPic'");
    }

    if (!columnTypes.containsKey("textedLocation")) {
      throw new IllegalStateException("Missing column 'textedLocation'");
    }
    if (columnTypes.get("textedLocation") != ColumnType.STRING) {
      throw new IllegalStateException("Invalid type 'String' for column 'textedLocation'");
    }

    if (!columnTypes.containsKey("textedFemVer")) {
      throw new IllegalStateException("Missing column 'textedFemVer'");
    }
    if (columnTypes.get("textedFemVer") != ColumnType.STRING) {
      throw new IllegalStateException("Invalid type 'String' for column 'textedFemVer'");
    }

    if (!columnTypes.containsKey("lastseentime")) {
      throw new IllegalStateException("Missing column 'lastseentime'");
    }
    if (columnTypes.get("lastseentime") != ColumnType.STRING) {
      throw new IllegalStateException("Invalid type 'String' for column 'lastseentime'");
    }

    if (!columnTypes.containsKey("available")) {
      throw new IllegalStateException("Missing column 'available'");
    }
    if (columnTypes.get("available") != ColumnType.BOOLEAN) {
      throw new IllegalStateException("Invalid type 'boolean' for column 'available'");
    }

    // A new map replaces the previous one on each call, so the map always reflects the table
    // validated most recently.
    columnIndices = new HashMap<String, Long>();
    for (String fieldName : getFieldNames()) {
      long index = table.getColumnIndex(fieldName);
      if (index == -1) {
        throw new RealmMigrationNeededException("Field '" + fieldName + "' not found for type UsersTexted");
      }
      columnIndices.put(fieldName, index);
    }
    // These indices are static and shared by every proxy instance. Whichever table was validated
    // last decides which column each getter and setter reads or writes.
    INDEX_CURRUSER = table.getColumnIndex("currUser");
    INDEX_TEXTEDUSERID = table.getColumnIndex("textedUserID");
    INDEX_TEXTEDUSERNAME = table.getColumnIndex("textedUsername");
    INDEX_TEXTEDMOOD = table.getColumnIndex("textedMood");
    INDEX_TEXTEDHEIGHT = table.getColumnIndex("textedHeight");
    INDEX_TEXTEDBIRTHDAY = table.getColumnIndex("textedBirthday");
    INDEX_TEXTEDSHAPE = table.getColumnIndex("textedShape");
    INDEX_TEXTEDTHUMB = table.getColumnIndex("textedThumb");
    INDEX_TEXTEDPIC = table.getColumnIndex("textedPic");
    INDEX_TEXTEDLOCATION = table.getColumnIndex("textedLocation");
    INDEX_TEXTEDFEMVER = table.getColumnIndex("textedFemVer");
    INDEX_LASTSEENTIME = table.getColumnIndex("lastseentime");
    INDEX_AVAILABLE = table.getColumnIndex("available");
  }

  public static List<String> getFieldNames() {
    return FIELD_NAMES;
  }

  public static Map<String, Long> getColumnIndices() {
    return columnIndices;
  }

  /**
   * Builds a UsersTexted from a JSONObject and returns the managed object.
   */
  public static UsersTexted createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
      throws JSONException {
    // Each call starts from a new row from realm.createObject, so it adds one row per call without
    // looking for an existing one.
    final UsersTexted obj = realm.createObject(UsersTexted.class);
    // isNull is true for both a missing key and a JSON null, and either way the column keeps the
    // new row's default. For example, {"currUser":"a","available":null} sets currUser alone.
    if (!json.isNull("currUser")) {
      obj.setCurrUser(json.getString("currUser"));
    }
    if (!json.isNull("textedUserID")) {
      obj.setTextedUserID(json.getString("textedUserID"));
    }
    if (!json.isNull("textedUsername")) {
      obj.setTextedUsername(json.getString("textedUsername"));
    }
    if (!json.isNull("textedMood")) {
      obj.setTextedMood(json.getString("textedMood"));
    }
    if (!json.isNull("textedHeight")) {
      obj.setTextedHeight(json.getString("textedHeight"));
    }
    if (!json.isNull("textedBirthday")) {
      obj.setTextedBirthday(json.getString("textedBirthday"));
    }
    if (!json.isNull("textedShape")) {
      obj.setTextedShape(json.getString("textedShape"));
    }
    if (!json.isNull("textedThumb")) {
      obj.setTextedThumb(json.getString("textedThumb"));
    }
    if (!json.isNull("textedPic")) {
      obj.setTextedPic(json.getString("textedPic"));
    }
    if (!json.isNull("textedLocation")) {
      obj.setTextedLocation(json.getString("textedLocation"));
    }
    if (!json.isNull("textedFemVer")) {
      obj.setTextedFemVer(json.getString("textedFemVer"));
    }
    if (!json.isNull("lastseentime")) {
      obj.setLastseentime(json.getString("lastseentime"));
    }
    if (!json.isNull("available")) {
      obj.setAvailable(json.getBoolean("available"));
    }
    return obj;
  }

  /**
   * Reads one JSON object from a stream into a new UsersTexted row and returns it.
   */
  public static UsersTexted createUsingJsonStream(Realm realm, JsonReader reader)
      throws IOException {
    final UsersTexted obj = realm.createObject(UsersTexted.class);
    // The reader must be positioned at the start of an object. beginObject and endObject consume
    // it fully, which leaves the reader just after the object so a caller can read the next
    // element of an array.
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      // peek guards each nextString and nextBoolean call, because those calls throw on a NULL
      // token. A null value falls through to skipValue instead. If a key appears twice, its setter
      // runs twice and the later value wins.
      if (name.equals("currUser") && reader.peek() != JsonToken.NULL) {
        obj.setCurrUser(reader.nextString());
      } else if (name.equals("textedUserID") && reader.peek() != JsonToken.NULL) {
        obj.setTextedUserID(reader.nextString());
      } else if (name.equals("textedUsername") && reader.peek() != JsonToken.NULL) {
        obj.setTextedUsername(reader.nextString());
      } else if (name.equals("textedMood") && reader.peek() != JsonToken.NULL) {
        obj.setTextedMood(reader.nextString());
      } else if (name.equals("textedHeight") && reader.peek() != JsonToken.NULL) {
        obj.setTextedHeight(reader.nextString());
      } else if (name.equals("textedBirthday") && reader.peek() != JsonToken.NULL) {
        obj.setTextedBirthday(reader.nextString());
      } else if (name.equals("textedShape") && reader.peek() != JsonToken.NULL) {
        obj.setTextedShape(reader.nextString());
      } else if (name.equals("textedThumb") && reader.peek() != JsonToken.NULL) {
        obj.setTextedThumb(reader.nextString());
      } else if (name.equals("textedPic") && reader.peek() != JsonToken.NULL) {
        obj.setTextedPic(reader.nextString());
      } else if (name.equals("textedLocation") && reader.peek() != JsonToken.NULL) {
        obj.setTextedLocation(reader.nextString());
      } else if (name.equals("textedFemVer") && reader.peek() != JsonToken.NULL) {
        obj.setTextedFemVer(reader.nextString());
      } else if (name.equals("lastseentime") && reader.peek() != JsonToken.NULL) {
        obj.setLastseentime(reader.nextString());
      } else if (name.equals("available") && reader.peek() != JsonToken.NULL) {
        obj.setAvailable(reader.nextBoolean());
      } else {
        // Unknown fields and null values are skipped
        reader.skipValue();
      }
    }
    reader.endObject();
    return obj;
  }

  /**
   * Returns a managed UsersTexted belonging to realm.
   */
  public static UsersTexted copyOrUpdate(Realm realm, UsersTexted object, boolean update, Map<RealmObject,RealmObject> cache) {
    // An object already managed by the same Realm, compared by getId, is returned unchanged. An
    // object whose realm is null or belongs to another Realm is copied into a new row.
    if (object.realm != null && object.realm.getId() == realm.getId()) {
      return object;
    } else {
      return copy(realm, object, update, cache);
    }
  }

  /**
   * Creates a new row in realm, fills it from newObject and returns the managed object.
   */
  public static UsersTexted copy(Realm realm, UsersTexted newObject, boolean update, Map<RealmObject,RealmObject> cache) {
    final UsersTexted realmObject = realm.createObject(UsersTexted.class);
    // The source object is registered in the cache against its new managed row before any field is
    // copied.
    cache.put(newObject, realmObject);
    // A null string in the source is stored as an empty string, so a copy of an object whose
    // getTextedMood returns null will return "" afterwards. The boolean available is copied as it
    // is.
    realmObject.setCurrUser(newObject.getCurrUser() != null ? newObject.getCurrUser() : "");
    realmObject.setTextedUserID(newObject.getTextedUserID() != null ? newObject.getTextedUserID() : "");
    realmObject.setTextedUsername(newObject.getTextedUsername() != null ? newObject.getTextedUsername() : "");
    realmObject.setTextedMood(newObject.getTextedMood() != null ? newObject.getTextedMood() : "");
    realmObject.setTextedHeight(newObject.getTextedHeight() != null ? newObject.getTextedHeight() : "");
    realmObject.setTextedBirthday(newObject.getTextedBirthday() != null ? newObject.getTextedBirthday() : "");
    realmObject.setTextedShape(newObject.getTextedShape() != null ? newObject.getTextedShape() : "");
    realmObject.setTextedThumb(newObject.getTextedThumb() != null ? newObject.getTextedThumb() : "");
    realmObject.setTextedPic(newObject.getTextedPic() != null ? newObject.getTextedPic() : "");
    realmObject.setTextedLocation(newObject.getTextedLocation() != null ? newObject.getTextedLocation() : "");
    realmObject.setTextedFemVer(newObject.getTextedFemVer() != null ? newObject.getTextedFemVer() : "");
    realmObject.setLastseentime(newObject.getLastseentime() != null ? newObject.getLastseentime() : "");
    realmObject.setAvailable(newObject.isAvailable());
    return realmObject;
  }

  /**
   * Overwrites every column of an existing managed row from newObject, using the same
   * null-to-empty-string rule as copy, and returns that same row without creating a new one.
   */
  static UsersTexted update(Realm realm, UsersTexted realmObject, UsersTexted newObject, Map<RealmObject, RealmObject> cache) {
    realmObject.setCurrUser(newObject.getCurrUser() != null ? newObject.getCurrUser() : "");
    realmObject.setTextedUserID(newObject.getTextedUserID() != null ? newObject.getTextedUserID() : "");
    realmObject.setTextedUsername(newObject.getTextedUsername() != null ? newObject.getTextedUsername() : "");
    realmObject.setTextedMood(newObject.getTextedMood() != null ? newObject.getTextedMood() : "");
    realmObject.setTextedHeight(newObject.getTextedHeight() != null ? newObject.getTextedHeight() : "");
    realmObject.setTextedBirthday(newObject.getTextedBirthday() != null ? newObject.getTextedBirthday() : "");
    realmObject.setTextedShape(newObject.getTextedShape() != null ? newObject.getTextedShape() : "");
    realmObject.setTextedThumb(newObject.getTextedThumb() != null ? newObject.getTextedThumb() : "");
    realmObject.setTextedPic(newObject.getTextedPic() != null ? newObject.getTextedPic() : "");
    realmObject.setTextedLocation(newObject.getTextedLocation() != null ? newObject.getTextedLocation() : "");
    realmObject.setTextedFemVer(newObject.getTextedFemVer() != null ? newObject.getTextedFemVer() : "");
    realmObject.setLastseentime(newObject.getLastseentime() != null ? newObject.getLastseentime() : "");
    realmObject.setAvailable(newObject.isAvailable());
    return realmObject;
  }

  @Override
  public String toString() {
    // An invalid object returns a fixed text, so no row read is attempted.
    if (!isValid()) {
      return "Invalid object";
    }
    // The output takes the form UsersTexted =
    // [{currUser:a},{textedUserID:b},...,{available:true}], with a comma between entries. A null
    // string field appears as the word null, because that is what StringBuilder.append writes for
    // a null String.
    StringBuilder stringBuilder = new StringBuilder("UsersTexted = [");
    stringBuilder.append("{currUser:");
    stringBuilder.append(getCurrUser());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{textedUserID:");
    stringBuilder.append(getTextedUserID());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{textedUsername:");
    stringBuilder.append(getTextedUsername());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{textedMood:");
    stringBuilder.append(getTextedMood());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{textedHeight:");
    stringBuilder.append(getTextedHeight());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{textedBirthday:");
    stringBuilder.append(getTextedBirthday());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{textedShape:");
    stringBuilder.append(getTextedShape());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{textedThumb:");
    stringBuilder.append(getTextedThumb());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{textedPic:");
    stringBuilder.append(getTextedPic());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{textedLocation:");
    stringBuilder.append(getTextedLocation());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{textedFemVer:");
    stringBuilder.append(getTextedFemVer());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{lastseentime:");
    stringBuilder.append(getLastseentime());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{available:");
    stringBuilder.append(isAvailable());
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  /**
   * Hashes the identity of the row (Realm path, table name and row index) rather than its
   * contents. The hash therefore agrees with equals and does not change when a setter changes a
   * field.
   */
  @Override
  public int hashCode() {
    String realmName = realm.getPath();
    String tableName = row.getTable().getName();
    long rowIndex = row.getIndex();

    // Uses the usual 17 and 31 multiply-and-add scheme, and a null path or table name contributes
    // 0.
    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    // Folds the 64-bit row index into an int by XOR-ing its high half into its low half. Row 5
    // gives 5. Row 4294967297 (high word 1, low word 1) gives 0x100000000, which the int cast
    // turns into 0.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  /**
   * Two proxies are equal when they point at the same row of the same table in the same Realm
   * file, even if they are separate Java objects.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass is compared exactly, so only another UsersTextedRealmProxy can be equal; a plain
    // UsersTexted never is.
    if (o == null || getClass() != o.getClass()) return false;

    UsersTextedRealmProxy aUsersTexted = (UsersTextedRealmProxy)o;

    String path = realm.getPath();
    String otherPath = aUsersTexted.realm.getPath();
    // Paths are compared null-safely: two null paths count as equal, while a null path against a
    // non-null path does not.
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String tableName = row.getTable().getName();
    String otherTableName = aUsersTexted.row.getTable().getName();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    // Row indices are compared last, after the path and table name checks have passed.
    if (row.getIndex() != aUsersTexted.row.getIndex()) return false;

    return true;
  }

  /**
   * Column positions for each field, written only by validateTable. Being static longs, each
   * starts at 0, so any accessor that runs before validation reads or writes column 0.
   */
  private static long INDEX_CURRUSER;
  private static long INDEX_TEXTEDUSERID;
  private static long INDEX_TEXTEDUSERNAME;
  private static long INDEX_TEXTEDMOOD;
  private static long INDEX_TEXTEDHEIGHT;
  private static long INDEX_TEXTEDBIRTHDAY;
  private static long INDEX_TEXTEDSHAPE;
  private static long INDEX_TEXTEDTHUMB;
  private static long INDEX_TEXTEDPIC;
  private static long INDEX_TEXTEDLOCATION;
  private static long INDEX_TEXTEDFEMVER;
  private static long INDEX_LASTSEENTIME;
  private static long INDEX_AVAILABLE;
}
