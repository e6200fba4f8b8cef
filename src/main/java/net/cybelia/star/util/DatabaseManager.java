/*
 * Manages one SQLite file of horoscope reference tables, kept on external storage when a card has
 * enough free space and otherwise in the app's private data area. Callers first ask
 * needImportDatabase, which compares a version stored in Configuration with
 * CURRENT_DATABASE_VERSION, and call importDatabase to copy the bundled raw resource over the
 * file. Then openDatabase opens the file and the query methods run parameterised SELECTs on it,
 * returning null while no handle is open. closeDatabase releases the handle, and openDatabase can
 * reopen it afterwards.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.cybelia.star.R;
import net.cybelia.star.config.Configuration;

public class DatabaseManager{

    private static final String DATABASE_NAME = ".horoscope.data";
    /**
     * Raising this value makes needImportDatabase return true on its next check, because the
     * stored version no longer matches, so the bundled file is copied again.
     */
    private static final int CURRENT_DATABASE_VERSION = 17;
    private static final String DATABASES_DIR = "databases";
    private static final int BUFFER_SIZE = 1024 * 512;
    /**
     * Threshold compared with NormalUtils.getSDCardFreeSize(); the external directory is used only
     * when the free size is strictly greater.
     */
    private static final int DATABASE_FILE_SIZE = 15;
    /**
     * Created lazily by getInstance, which keeps the Context from its first call and ignores later
     * ones.
     */
    private static DatabaseManager mInstance;
    private File mDataBaseFile;
    private File mDataBaseDir;
    private Context mContext;
    private SQLiteDatabase mDatabase;

    public DatabaseManager(Context context){
        mContext = context;
        // The directory is fixed once per instance: external cybelia/horoscope only when a card is
        // present and roomy enough, otherwise the databases folder beside the app's files
        // directory. Nothing is created on disk here; importDatabase makes the directories.
        if(NormalUtils.existSDCard()){
            if(NormalUtils.getSDCardFreeSize() > DATABASE_FILE_SIZE){
                File cybeliaDir = new File(Environment.getExternalStorageDirectory(), "cybelia");
                mDataBaseDir = new File(cybeliaDir, "horoscope");
            } else{
                mDataBaseDir = new File(mContext.getFilesDir().getParentFile(), DATABASES_DIR);
            }
        } else{
            mDataBaseDir = new File(mContext.getFilesDir().getParentFile(), DATABASES_DIR);
        }
        mDataBaseFile = new File(mDataBaseDir, DATABASE_NAME);
    }

    public static DatabaseManager getInstance(Context context){
        if(mInstance == null){
            mInstance = new DatabaseManager(context);
        }

        return mInstance;
    }

    public void openDatabase(){
        // Reopens when no handle exists or the old one was closed; if the file is missing the
        // helper returns null and every query keeps returning null.
        if(mDatabase == null || !mDatabase.isOpen()){
            mDatabase = openDatabase(mDataBaseFile.getAbsolutePath());
        }
    }

    public void closeDatabase(){
        try{
            if(mDatabase != null){
                if(mDatabase.isOpen()){
                    mDatabase.close();
                    // The field is reset only after a successful close, so the next openDatabase
                    // call sees null and reopens.
                    mDatabase = null;
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private SQLiteDatabase openDatabase(String path){
        // The existence check stops openOrCreateDatabase from silently creating an empty database
        // before any import has run.
        if(new File(path).exists()){
            SQLiteDatabase db = null;
            try{
                db = SQLiteDatabase.openOrCreateDatabase(path, null);
            } catch(Exception e){
                e.printStackTrace();
            }
            return db;
        }
        return null;
    }

    public boolean importDatabase(){
        if(!mDataBaseDir.exists()){
            mDataBaseDir.mkdirs();
        }
        try{
            if(!mDataBaseFile.exists()){
                mDataBaseFile.createNewFile();
            }
            InputStream is = mContext.getApplicationContext().getResources()
                    .openRawResource(R.raw.horoscope);
            // Opening the stream truncates the existing file, so an older copy is fully replaced
            // rather than partly overwritten.
            FileOutputStream fos = new FileOutputStream(mDataBaseFile);
            try{
                byte[] buffer = new byte[BUFFER_SIZE];
                int count = 0;
                // Copies in 524288-byte (512 KiB) chunks until read returns -1 at end of stream.
                while((count = is.read(buffer)) > 0){
                    fos.write(buffer, 0, count);
                }
            } finally{
                is.close();
                fos.close();
            }
            // The version is recorded only after the copy finishes without an IOException, so a
            // failed copy does not record the new version.
            Configuration.getInstance(mContext).setDatabaseVersion(CURRENT_DATABASE_VERSION);
            return true;
        } catch(FileNotFoundException e){
            e.printStackTrace();
        } catch(IOException e){
            e.printStackTrace();
        }
        return false;
    }

    public boolean needImportDatabase(){
        int databaseVersion = Configuration.getInstance(mContext).getDatabaseVersion();
        // For example, a stored 16 against current 17 gives true even if the file exists, while a
        // stored 17 with the file present gives false.
        return !mDataBaseFile.exists() || CURRENT_DATABASE_VERSION != databaseVersion;
    }

    /**
     * Every query here returns a Cursor the caller must close, or null when no handle is open,
     * e.g. before openDatabase or after closeDatabase.
     */
    public Cursor getAllAlmanac(){
        String sql = "SELECT * FROM huangli;";
        if(mDatabase != null){
            return mDatabase.rawQuery(sql, null);
        }

        return null;
    }

    public Cursor getAlmanacs(int year, int month, int day){
        String sql = "SELECT * FROM huangli WHERE year = ? AND month = ? AND day = ?";
        if(mDatabase != null){
            return mDatabase.rawQuery(sql,
                    new String[] {String.valueOf(year), String.valueOf(month), String.valueOf(day)});
        }

        return null;
    }

    public Cursor getAllConstellationMatch(){
        String sql = "SELECT * FROM constellation_match;";
        if(mDatabase != null){
            return mDatabase.rawQuery(sql, null);
        }

        return null;
    }

    public Cursor getConstellationMatch(String man, String woman){
        String sql = "SELECT * FROM constellation_match WHERE man = ? AND woman = ?";
        if(mDatabase != null){
            return mDatabase.rawQuery(sql, new String[] {man, woman});
        }

        return null;
    }

    public Cursor getConstellationMatch(String constellationName){
        // Matches the name on either side and lists the highest match_index first.
        String sql = "SELECT * FROM constellation_match WHERE man = ? OR woman = ? order by match_index desc";
        if(mDatabase != null){
            return mDatabase.rawQuery(sql, new String[] {constellationName, constellationName});
        }

        return null;
    }

    public Cursor getAllZodiacMatch(){
        String sql = "SELECT * FROM zodiac_match;";
        if(mDatabase != null){
            return mDatabase.rawQuery(sql, null);
        }

        return null;
    }

    public Cursor getZodiacMatch(String man, String woman){
        String sql = "SELECT * FROM zodiac_match WHERE man = ? AND woman = ?";
        if(mDatabase != null){
            return mDatabase.rawQuery(sql, new String[] {man, woman});
        }

        return null;
    }

    public Cursor getAllBloodMatch(){
        String sql = "SELECT * FROM blood_match;";
        if(mDatabase != null){
            return mDatabase.rawQuery(sql, null);
        }

        return null;
    }

    public Cursor getBloodMatch(String me, String mate){
        // The me argument binds to column you and mate to column he.
        String sql = "SELECT * FROM blood_match WHERE you = ? AND he = ?";
        if(mDatabase != null){
            return mDatabase.rawQuery(sql, new String[] {me, mate});
        }

        return null;
    }

    public Cursor getBirthdayPassword(int month, int day){
        String sql = "SELECT * FROM birthday_password WHERE month = ? AND day = ?";
        if(mDatabase != null){
            return mDatabase.rawQuery(sql, new String[] {String.valueOf(month), String.valueOf(day)});
        }

        return null;
    }

    public Cursor getConstellationZodiac(int constellation, int zodiac){
        String sql = "SELECT * FROM constellation_zodiac WHERE constellation = ? AND zodiac = ?";
        if(mDatabase != null){
            return mDatabase.rawQuery(sql,
                    new String[] {String.valueOf(constellation), String.valueOf(zodiac)});
        }

        return null;
    }

    public Cursor getConstellationBlood(int constellation, int blood){
        String sql = "SELECT * FROM constellation_blood WHERE constellation = ? AND blood = ?";
        if(mDatabase != null){
            return mDatabase.rawQuery(sql,
                    new String[] {String.valueOf(constellation), String.valueOf(blood)});
        }

        return null;
    }

    public Cursor getZodiacBlood(int zodiac, int blood){
        String sql = "SELECT * FROM zodiac_blood WHERE zodiac = ? AND blood = ?";
        if(mDatabase != null){
            return mDatabase.rawQuery(sql,
                    new String[] {String.valueOf(zodiac), String.valueOf(blood)});
        }

        return null;
    }

    public Cursor getBirthdayFlower(int month, int day){
        String sql = "SELECT * FROM birthday_flower WHERE month = ? AND day = ?";
        if(mDatabase != null){
            return mDatabase.rawQuery(sql, new String[] {String.valueOf(month), String.valueOf(day)});
        }

        return null;
    }
}
