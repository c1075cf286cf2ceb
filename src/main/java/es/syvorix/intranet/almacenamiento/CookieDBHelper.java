package es.syvorix.intranet.almacenamiento;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Esta clase se utiliza para guardar la cookie recibida tras el login, junto con el usuario.
 * Se guarda la cookie en la base de datos y se carga cuando se necesita acceder al servidor.
 * La comprobación de si existe una sesión activa con el servidor la debe de realizar el activity
 * en cada llamada.
 */
public class CookieDBHelper extends SQLiteOpenHelper {

    // Base de datos
    public static final String DATABASE_NAME = "cookie.db";

    // Tabla cookie
    public static final String TABLE_NAME = "cookie";

    /**
     * These column names are used both in the CREATE statement and in the queries below. Renaming
     * one changes the schema and every read that uses it.
     */
    public static final String COOKIE_COLUMN_USER = "user";
    public static final String COOKIE_COLUMN_COOKIE = "cookie";
    public static final String COOKIE_COLUMN_ID = "id";

    /**
     * Any change to this number makes onUpgrade or onDowngrade drop the table, so the stored
     * cookie and user are lost instead of migrated.
     */
    public static final int DATABASE_VERSION = 1;

    // Instrucción para crear la tabla con la cookie
    private static final String SQL_CREATE_ENTRIES = "" +
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            COOKIE_COLUMN_ID + " INTEGER PRIMARY KEY, " +
            COOKIE_COLUMN_USER + " TEXT," +
            COOKIE_COLUMN_COOKIE + " TEXT)";

    // Instrucción para borrar la tabla
    private static final String SQL_DELETE_ENTRIES = "" +
            "DROP TABLE IF EXISTS " + TABLE_NAME;


    /**
     * Constructor de la clase. Recibe el contexto y se asegura de que la tabla exista
     */
    public CookieDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        if(context != null){
            Log.println(Log.ERROR, "CookieDBHelper", "Context NO es NULL");
        }
        else{
            Log.println(Log.ERROR, "CookieDBHelper", "Context es NULL");
        }
        // getWritableDatabase only calls onCreate when the database file is first created. Calling
        // it here as well recreates the table after borrarBD has dropped it.
        onCreate(getWritableDatabase());
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.println(Log.ERROR, "CookieDBHelper", "******************************");
        Log.println(Log.ERROR, "CookieDBHelper", "** Se crea la base de datos **");
        Log.println(Log.ERROR, "CookieDBHelper", "******************************");
        // IF NOT EXISTS makes this harmless when the table already exists, which happens on every
        // construction and in insertarDatos.
        sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES);
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change in either direction clears the table. No rows are carried over.
        if (oldVersion != newVersion) {
            borrarBD(sqLiteDatabase);
            onCreate(sqLiteDatabase);
        }
        // SQLiteOpenHelper aún está abriendo la base de datos, así que no se cierra aquí
    }


    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades take the same drop-and-recreate path as upgrades.
        onUpgrade(db, oldVersion, newVersion);
    }


    /**
     * Método que se utiliza para eliminar la tabla
     * @param sqLiteDatabase -> Base de datos en SQLite. Si le pasamos NULL, se obtendrá dentro del método
     */
    public void borrarBD(SQLiteDatabase sqLiteDatabase) {
        // Records whether the database was opened here. Only a handle obtained inside this method
        // is closed; a handle passed in stays open for the caller.
        boolean obtenida = false;
        if (sqLiteDatabase == null) {
            obtenida = true;
            sqLiteDatabase = this.getWritableDatabase();
        }
        sqLiteDatabase.execSQL(SQL_DELETE_ENTRIES);
        if (obtenida) {
            // Hemos tenido que obtener la base de datos porque nos han pasado un NULL, por lo tanto, se cierra
            sqLiteDatabase.close();
        }
    }


    /**
     * Guarda la cookie y el usuario, sustituyendo los datos anteriores
     * @return siempre true
     */
    public boolean insertarDatos(String cookie, String user) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The table is emptied before the insert, so it always holds exactly one row. Because id
        // is INTEGER PRIMARY KEY, SQLite gives the first row of an empty table id 1, which is the
        // id getCookie and getUser read.
        this.borrarBD(db);          // Borramos y creamos la tabla para tener siempre 1 cookie guardada.
        this.onCreate(db);

        // Cargo los datos en los objetos para guardarlos
        ContentValues values = new ContentValues();
        Log.println(Log.ERROR, "CookieDBHelper", "Se inserta una nueva cookie");
        values.put(COOKIE_COLUMN_COOKIE, cookie);
        values.put(COOKIE_COLUMN_USER, user);
        // The value returned by insert is not checked, so the method returns true whatever insert
        // reports.
        db.insert(TABLE_NAME, null, values);

        // Cerramos la base de datos
        db.close();

        return true;
    }


    /**
     * Método que lee de la base de datos de la aplicación y retorna el valor de la cookie guardada
     * @return String con la cookie
     */
    public String getCookie(){
        SQLiteDatabase db = this.getReadableDatabase();
        String cookie = null;
        // Only the row with id 1 is read. The result is null when the table is empty, for example
        // after borrarBD.
        Cursor cursor = db.rawQuery("SELECT " + COOKIE_COLUMN_COOKIE + " FROM " + TABLE_NAME + " WHERE " + COOKIE_COLUMN_ID + "=1", null);
        if(cursor.getCount() == 1){
            cursor.moveToFirst();
            int indexCookie = cursor.getColumnIndex(COOKIE_COLUMN_COOKIE);
            cookie = cursor.getString(indexCookie);
            Log.println(Log.ERROR, "CookieDBHelper", "Se ha cargado la cookie");
            db.close();
        }
        cursor.close();
        Log.println(Log.ERROR, "CookieDBHelper", "Cookie cargada: " + (cookie != null));
        Log.println(Log.ERROR, "CookieDBHelper", "User: " + this.getUser());
        db.close();
        return cookie;
    }


    /**
     * Método que lee el usuario guardado en la base de datos Sqlite y lo retorna.
     * Previamente habrá sido necesario guardar el usuario en la base de datos cuando se creó la cookie
     * @return String con el usuario
     */
    public String getUser(){
        SQLiteDatabase db = this.getReadableDatabase();
        String user = null;
        Cursor cursor = db.rawQuery("SELECT " + COOKIE_COLUMN_USER + " FROM " + TABLE_NAME + " WHERE " + COOKIE_COLUMN_ID + "=1", null);
        // The user stays null when there is no row with id 1.
        if(cursor.getCount() == 1){
            cursor.moveToFirst();
            int indexUsuario = cursor.getColumnIndex(COOKIE_COLUMN_USER);
            user = cursor.getString(indexUsuario);
            Log.println(Log.ERROR, "CookieDBHelper", "El usuario cargado es: " + user);
        }
        cursor.close();
        db.close();
        return user;
    }

}
