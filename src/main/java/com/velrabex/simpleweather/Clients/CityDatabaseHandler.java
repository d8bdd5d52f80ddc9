/*
 * Stores saved cities in an SQLite table "cities", with an auto-assigned integer id plus woeid,
 * name, country, state, latitude and longitude, all kept as TEXT. addCity inserts only when no row
 * has the same woeid. getCity, alreadyExists and deleteCity all match on woeid, so woeid acts as
 * the key in practice. getAllCities and getCityCount read whole rows with SELECT *.
 */
package com.velrabex.simpleweather.Clients;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrabex.simpleweather.Objects.City;

import java.util.ArrayList;
import java.util.List;

public class CityDatabaseHandler extends SQLiteOpenHelper{
	/**
	 * Raising this makes onUpgrade run on existing installs, which drops the table and loses every
	 * saved city.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "cityStorage";
	private static final String TABLE_CITIES = "cities";
	private static final String KEY_ID = "id";
	private static final String KEY_WOEID = "woeid";
	private static final String KEY_NAME = "name";
	private static final String KEY_COUNTRY = "country";
	private static final String KEY_STATE = "state";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
	
	public CityDatabaseHandler(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// "INTEGER PRIMARY KEY" makes id the SQLite rowid, so it is assigned automatically when
		// addCity leaves it out. Coordinates are stored and returned as strings.
		String CREATE_CITY_TABLE = "CREATE TABLE " + TABLE_CITIES + "(" + 
				KEY_ID + " INTEGER PRIMARY KEY," +
				KEY_WOEID + " TEXT," +
				KEY_NAME + " TEXT," +
				KEY_COUNTRY + " TEXT," +
				KEY_STATE + " TEXT," +
                KEY_LATITUDE + " TEXT," +
                KEY_LONGITUDE + " TEXT" +
                ")";
		db.execSQL(CREATE_CITY_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITIES);
		onCreate(db);
	}
	
	//Add new City
	public void addCity(City city){
		// Calling this twice with the same woeid inserts once; the second call does nothing and
		// gives no signal.
		if (!alreadyExists(city.getWoeid())) {
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(KEY_WOEID, city.getWoeid());
			values.put(KEY_NAME, city.getCityName());
			values.put(KEY_COUNTRY, city.getCountry());
			values.put(KEY_STATE, city.getState());
            values.put(KEY_LATITUDE, city.getLatitude());
            values.put(KEY_LONGITUDE, city.getLongitude());

			db.insert(TABLE_CITIES, null, values);
			db.close(); // Closing database connection
		}
	}
	
	/**
	 * The int is turned into a string to match the TEXT column, so 2487956 is looked up as
	 * "2487956". Returns null when no row matches.
	 */
	public City getCity(int WOEID){
		City city = null;
		SQLiteDatabase db = this.getReadableDatabase();
		
		if(alreadyExists(String.valueOf(WOEID))){
			Cursor cursor = db.query(TABLE_CITIES, new String[] { 
					KEY_ID,
					KEY_WOEID,
					KEY_NAME,
					KEY_COUNTRY,
					KEY_STATE,
                    KEY_LATITUDE,
                    KEY_LONGITUDE 
				},KEY_WOEID + " = ?",
				new String[] { String.valueOf(WOEID) },null, null, null, null);
		
			if(cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				// Column indices follow the projection order above: 0 id, 1 woeid, 2 name, 3
				// country, 4 state, 5 latitude, 6 longitude.
				city = new City(
						cursor.getInt(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6));
			}
			if(cursor != null) cursor.close();
		}
		
		return city;
	}
	
	//Get Stored Cities
	public List<City> getAllCities(){
		List<City> cityResultList = new ArrayList<City>();
		
		String selectQuery = "SELECT * FROM " + TABLE_CITIES;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// moveToFirst returns false on an empty table, which leaves the result list empty.
		if(cursor.moveToFirst()){
			do{
				City city = new City();
				
				// With SELECT *, these indices depend on the column order in CREATE TABLE.
				// Reordering or inserting columns there would shift every field.
				city.setId(cursor.getInt(0));
				city.setWoeid(cursor.getString(1));
				city.setCityName(cursor.getString(2));
				city.setCountry(cursor.getString(3));
				city.setState(cursor.getString(4));
                city.setLatitude(cursor.getString(5));
                city.setLongitude(cursor.getString(6));
				
				cityResultList.add(city);
			}while(cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		return cityResultList;
	}
	
	public boolean alreadyExists(String WOEID){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_CITIES, new String[] { KEY_WOEID }, KEY_WOEID + " = ?", new String[] { WOEID }, null, null, null, null);
		
		boolean exists = cursor != null && cursor.getCount() != 0;
		if(cursor != null) cursor.close();
		return exists;
	}
	
	public int getCityCount() {
		String countQuery = "SELECT * FROM " + TABLE_CITIES;
		SQLiteDatabase db = this.getReadableDatabase();
		// The count comes from loading every row and asking the cursor for its size.
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}
	
	public void deleteCity(City city){
		SQLiteDatabase db = this.getWritableDatabase();
		// Matches on woeid alone; the City's id is ignored, and every row with that woeid is
		// removed.
		db.delete(TABLE_CITIES, KEY_WOEID + " = ?", new String[] { city.getWoeid() });
		db.close();
	}

}
