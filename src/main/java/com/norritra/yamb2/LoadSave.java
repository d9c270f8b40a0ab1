/*
 * Serializes the whole game state into a compact encrypted byte buffer, stores it as Base64 in
 * private SharedPreferences, and rebuilds the game from it on load; it can also render a view to a
 * PNG and share it. Saving runs saveGame → gameToBytes → tableToBytes for each player →
 * columnToBytes for each stored column, and loading mirrors this: loadGame → gameFromBytes →
 * tableFromBytes → columnFromBytes. Every step reads or writes shared static state in Game and
 * Config, so a load overwrites settings, players, dice and roll state. The bit widths and field
 * order used by the column encoder and decoder must stay in step, or every later field decodes
 * wrongly.
 */
package com.norritra.yamb2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

public class LoadSave {
    /**
     * Bit flags for byte 0 of each table record, one per optional column type; on load they are
     * compared with, and then copied into, the Config settings.
     */
    public static final int MASK_ANNOUNCE       = 1;
    public static final int MASK_RESPONSE       = 2;
    public static final int MASK_HAND           = 4;
    public static final int MASK_MIDDLE         = 8;
    public static final int MASK_UPDOWN         = 16;
    public static final int MASK_MAXIMUM        = 32;
    public static final int MASK_ISBOT          = 128;


    /**
     * Packs each field's code into one long, appending at the low end so the first field ends up
     * in the highest bits, then writes the low 48 bits out least significant byte first. Code 0
     * always means a negative (empty) value, which is why the cases add one or map a score of 0 to
     * code 1. columnFromBytes must use the same widths, because it reads fields back starting from
     * the last one.
     */
    public static byte[] columnToBytes(Column column)
    {
        long result = 0;
        for(Field field : column.fields)
        {
            int bitCount = 0;
            int fieldData = 0;
            switch (field.subtype)
            {
                case FULL:
                {
                    bitCount = 5;
                    // Five bits holding the value minus 29: for example, 34 becomes 5 and decodes
                    // back as 34. A score of 0 is remapped because 0 - 29 would be negative.
                    fieldData = (field.value >= 0) ? (field.value-29) : 0;
                    if (field.value==0) fieldData = 1;  // 0 is valid value
                }
                break;

                case STRAIGHT:
                {
                    bitCount = 3;
                    // Only the scores 0, 46, 56 and 66 get a code; any other value, negative ones
                    // included, leaves fieldData at 0 and loads back as -1.
                    switch(field.value)
                    {
                        case 0:
                            fieldData=1;
                            break;
                        case 66:
                            fieldData=4;
                            break;
                        case 56:
                            fieldData=3;
                            break;
                        case 46:
                            fieldData=2;
                            break;
                    }

                }
                break;

                case TRIPLE:
                {
                    bitCount = 3;
                    // Codes step by 3 from 20: 26 gives 6/3 + 1 = 3, which decodes as 20 + 3*2 =
                    // 26.
                    fieldData = (field.value >= 0) ? ((field.value-20)/3+1) : 0;
                    if (field.value==0) fieldData = 1;  // 0 is valid value
                }
                break;

                case POKER:
                {
                    bitCount = 3;
                    // Codes step by 4 from 40: 48 gives 8/4 + 1 = 3, which decodes as 40 + 4*2 =
                    // 48.
                    fieldData = (field.value >= 0) ? ((field.value-40)/4+1) : 0;
                    if (field.value==0) fieldData = 1;  // 0 is valid value
                }
                break;
                case YAMB:
                {
                    bitCount = 3;
                    // Codes step by 5 from 50: 60 gives 10/5 + 1 = 3, which decodes as 50 + 5*2 =
                    // 60.
                    fieldData = (field.value >= 0) ? ((field.value-50)/5+1) : 0;
                    if (field.value==0) fieldData = 1;  // 0 is valid value
                }
                break;

                case MIN:
                case MAX:
                {
                    bitCount = 5;
                    // Stores the value plus one in five bits, so 23 becomes code 24 and the
                    // largest storable value is 30; negative values become code 0.
                    fieldData = (field.value >= 0) ? (field.value+1) : 0;
                }
                break;

                case ONE:
                case TWO:
                case THREE:
                case FOUR:
                case FIVE:
                case SIX:
                {
                    bitCount = 3;
                    // The chain picks the die face for the subtype, and the value is then stored
                    // as a count of that face plus one: FOUR with 12 gives 12/4 + 1 = 4, read back
                    // as (4 - 1) * 4 = 12.
                    int multiplier = field.subtype == Subtype.kind_enum.ONE ? 1 :0;
                    multiplier = field.subtype == Subtype.kind_enum.TWO ? 2 : multiplier;
                    multiplier = field.subtype == Subtype.kind_enum.THREE ? 3 : multiplier;
                    multiplier = field.subtype == Subtype.kind_enum.FOUR ? 4 : multiplier;
                    multiplier = field.subtype == Subtype.kind_enum.FIVE ? 5 : multiplier;
                    multiplier = field.subtype == Subtype.kind_enum.SIX ? 6 : multiplier;
                            fieldData = (field.value >= 0) ? (field.value/multiplier+1) : 0;
                }
                break;
            }

            // Shifting before adding keeps earlier fields above later ones; a subtype not listed
            // above adds zero bits and no data.
            result = (result << bitCount) + fieldData;
        }

        // Only six bytes are written, so any bits above the 48th are dropped; byte 0 holds the
        // lowest bits, which belong to the last field.
        byte[] retVal = new byte[6];

        for(int i=0;i<6;i++)
        {
            retVal[i] = (byte)(result & 0xFF);
            result >>= 8;
        }
        return retVal;
    }


    /**
     * Builds one player's record, laid out as described below, from the given table plus the dice
     * and roll button held in Game. Its length, 5 plus 6 for every column except the first and
     * last, is the record size that gameToBytes multiplies by the player count.
     */
    public static byte[] tableToBytes(Table table) {
        // resulting table is
        // byte0: flags about used columns
        // byte1: top nibble: position of announced field in its column, bottom bits: column
        //        (bit 3 set when the roll button is in ROLL_NEXT state)
        // byte2: roll state (top 2 bits) and selected dices mask
        // byte3: current dice values (low byte)
        // byte4: current dice values (high byte)
        // byte5..: columns without the first and the last one, 6 bytes each

        int flags = 0;

        // Any column of a listed type sets its bit; a second column of the same type simply sets
        // the bit again.
        for(int c=0;c< table.columns.size();c++)
        {
            if(table.columns.get(c).type == Column.column_type.ANNOUNCE) flags |= MASK_ANNOUNCE;
            if(table.columns.get(c).type == Column.column_type.REPLY) flags |= MASK_RESPONSE;
            if(table.columns.get(c).type == Column.column_type.HAND) flags |= MASK_HAND;
            if(table.columns.get(c).type == Column.column_type.MIDDLE) flags |= MASK_MIDDLE;
            if(table.columns.get(c).type == Column.column_type.UPDOWN) flags |= MASK_UPDOWN;
            if(table.columns.get(c).type == Column.column_type.MAXIMUM) flags |= MASK_MAXIMUM;

        }


        int announcedColumn=0, announcedPosition=0;
        Field announced=null;
        // Finds the first announced INPUT field in Game.table, counting INPUT fields from 1, so
        // position 0 is left to mean that nothing is announced. The decoder keeps only 4 bits of
        // position and 3 bits of column, so the position must stay at or below 15 and the column
        // at or below 7.
        for(int col=0;col<Game.table.columns.size();col++) {
            announced = null;
            int inputNum = 1;
            for(int f=0;f<Game.table.columns.get(col).fields.size(); f++) {
                Field field = Game.table.columns.get(col).fields.get(f);
                if(field.type == Field.type_enum.INPUT && field.announced)
                {
                    announcedColumn=col;
                    announcedPosition=inputNum;
                    announced = field;
                    break;
                }
                if(field.type == Field.type_enum.INPUT) inputNum++;
            }
            if(announced != null) break;
        }



        // Five header bytes plus 6 bytes for each column from index 1 to size-2.
        byte[] table_bytes = new byte[5 + (table.columns.size()-2)*6];
        int currentPos=0;

        byte[] dice_bytes = new byte[2];
        int dicesMask = 0;
        int dicesValue = 0;
        // Encodes the six dice as one base-6 number, with face minus one as each digit and die 0
        // as the most significant digit. All ones give 0, and the maximum, 6^6 - 1 = 46655, still
        // fits in two bytes. For example, faces 2,1,1,1,1,1 give 1 * 6^5 = 7776. Bit i of
        // dicesMask marks die i as selected.
        for(int i=0;i<6;i++)
        {
            dicesValue += Game.dices.get(i).value - 1;
            if(i<5)
                dicesValue *= 6;
            if(Game.dices.get(i).selected) dicesMask |= (int) Math.pow(2,i);
        }
        // The low byte goes first, matching the reassembly in tableFromBytes.
        dice_bytes[0] = (byte)(dicesValue & 0xFF);
        dice_bytes[1] = (byte)(dicesValue >> 8);

        int rollVal=0;
        // The roll state takes the top two bits of byte 2, leaving six bits for the dice mask.
        // ROLL_NEXT has no value there and instead sets bit 3 of byte 1, which tableFromBytes
        // checks first.
        switch(Game.rollButton.state)
        {
            case ROLL_1: rollVal = 0; break;
            case ROLL_2: rollVal = 64; break;
            case ROLL_3: rollVal = 128; break;
            case ROLL_RESULT: rollVal = 192; break;
            case ROLL_NEXT:
                announcedColumn |= 8;
                break;
        }


        // The write order here matches the indexes 0 to 4 read back by tableFromBytes.
        table_bytes[currentPos++] = (byte)flags;
        table_bytes[currentPos++] = (byte)((announcedPosition << 4) | announcedColumn);
        table_bytes[currentPos++] = (byte)((rollVal | dicesMask));
        table_bytes[currentPos++] = dice_bytes[0];
        table_bytes[currentPos++] = dice_bytes[1];


        // Only columns 1 to size-2 are stored, 6 bytes each in column order; tableFromBytes reads
        // them back at offset 5 + (i-1)*6.
        for(int i=1;i < table.columns.size()-1; i++)
        {
            byte[] column_bytes = columnToBytes(table.columns.get(i));
            for(int c=0; c<6;c++)
            {
                table_bytes[currentPos++] = column_bytes[c];
            }
        }
        return table_bytes;
    }

    /**
     * Assembles the header and every player's table record, then encrypts the whole buffer with
     * AESencrp; it returns null if encryption throws, so callers never receive unencrypted data.
     */
    public static byte[] gameToBytes()
    {
        // byte0: char C
        // byte1: char Y
        // byte2: format version
        // byte3: bits 0-1 = type of game, 0 = single, 1 = multiplayer hotseat
        //        bit 2+i is set if player i is a BOT
        // byte4: bits 0-2 => amount of players
        //        bits 3-6 => player on move
        //        bit 7 => set if triple Yamb is used
        // byte5.. all tables

        int playersCount = Game.playersCount;
        // The on-move index fills bits 3-6 of byte 4; gameFromBytes restores it into both
        // playerOnMove and currentPlayer.
        int currentPlayer = Game.playerOnMove;
        if(Game.gameType == Game.GameType.MULTI_HOTSEAT)
        {
            // In hotseat play only the active player's table is live, so its record is refreshed
            // before packing; the other players' records are copied as they were stored.
            Game.gamesData[Game.currentPlayer].gameBytes = tableToBytes(Game.table);
        }

        // The size is a 5-byte header plus one record per player, each sized from the live table;
        // no stored record may be longer, or the copy below overruns the array.
        byte[] gameBytes = new byte[(5 + (Game.table.columns.size()-2)*6) * playersCount + 5];

        gameBytes[0] = (byte)'C';
        gameBytes[1] = (byte)'Y';
        // Format version; gameFromBytes rejects any value below 3.
        gameBytes[2] = 3;
        gameBytes[3] = 0;
        switch(Game.gameType)
        {
            case SINGLE:
                gameBytes[3] |= 0;
                break;
            case MULTI_HOTSEAT:
                gameBytes[3] |= 1;
                break;
            default:
                break;
        }

        // player marked as BOT has this bit set
        if(Game.gameType == Game.GameType.MULTI_HOTSEAT)
        {
            // Player i sets bit 2+i, so a bot as player 0 sets 4 and a bot as player 2 sets 16.
            for(int i=0; i<Game.playersCount; i++)
            {
                if(Game.gamesData[i].isBot)
                    gameBytes[3] |= (int) Math.pow(2,2+i);
            }
        }

        // The player count takes three bits (at most 7), the on-move index takes bits 3-6, and bit
        // 7 records Config.USE_TRIPLE.
        gameBytes[4] = (byte)(playersCount | (currentPlayer<<3) | (Config.USE_TRIPLE?128:0));

        int currentPos =5;

        for(int i=0;i<playersCount; i++)
        {
            byte [] table_bytes;

            // A single player is encoded straight from the live table; in hotseat games each
            // player's saved record is used.
            if(playersCount == 1)
            {
                table_bytes = tableToBytes(Game.table);
            }
            else {
                table_bytes = Game.gamesData[i].gameBytes;
            }

            for (int c = 0; c < table_bytes.length; c++) {
                gameBytes[currentPos++] = table_bytes[c];
            }
        }

        try {
            gameBytes = AESencrp.encrypt(gameBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return gameBytes;
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap the size of its current layout; the view must
     * already be measured, because Bitmap.createBitmap rejects a zero width or height. The
     * background, or a white fill when the view has none, is drawn first so transparent areas do
     * not come out empty.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);

        return returnedBitmap;
    }


    /**
     * Writes the bitmap as a PNG to images/game.png in the app's cache directory and returns that
     * file; the quality argument has no effect because PNG is lossless. Write errors are only
     * printed, so the returned file may be missing or hold an earlier image.
     */
    public static File storeBitmap(Context context, Bitmap bitmap, String filename)
    {
        File cachePath = new File(context.getCacheDir(), "images");
        cachePath.mkdirs(); // don't forget to make the directory
        try {
            FileOutputStream stream = new FileOutputStream(cachePath + "/game.png"); // overwrites this image every time
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        File newFile = new File(cachePath, "game.png");
        return newFile;
    }

    public static void shareImage(Context context, File imageToShare)
    {
        // FileProvider.getUriForFile needs this authority to match a provider registered for the
        // app, and the file to lie in a path that provider exposes; otherwise it throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, "com.norritra.yamb2", imageToShare);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The subject and text use Game.totalSum as it is when this method is called.
        intent.putExtra(Intent.EXTRA_SUBJECT, "Acme Yamb Game - " + Game.totalSum);
        intent.putExtra(Intent.EXTRA_TEXT, "Acme Yamb - check my score: " + Game.totalSum);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            // The chooser lets the user pick the target app; if no app can receive the intent, a
            // toast is shown instead of the exception propagating.
            context.startActivity(Intent.createChooser(intent, "Share Game"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "No App Available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves to the default slot that loadGame(context) reads.
     */
    public static void saveGame(Context context)
    {
        saveGame(context, "defaultGame");
    }

    /**
     * Serializes and encrypts the game via gameToBytes, Base64-encodes the result and stores it
     * under the given key in the private yamb_prefs file; commit writes synchronously, so the save
     * is on disk when the method returns.
     */
    public static void saveGame(Context context, String name)
    {
        byte[] gameTable = gameToBytes();
        String game = Base64.encodeToString(gameTable, Base64.DEFAULT);

        SharedPreferences sharedPref = context.getSharedPreferences("yamb_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(name, game);
        editor.commit();
    }
    /**
     * Removes the key; a later loadGame with that name finds nothing and returns without changing
     * the game.
     */
    public static void deleteGame(Context context, String name)
    {
        SharedPreferences sharedPref = context.getSharedPreferences("yamb_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(name);
        editor.commit();
    }

    public static void loadGame(Context context)
    {
        loadGame(context, "defaultGame");
    }

    /**
     * Reads the Base64 text stored by saveGame, decodes it and passes it to gameFromBytes, which
     * decrypts and applies it.
     */
    public static void loadGame(Context context, String name)
    {
        SharedPreferences sharedPref = context.getSharedPreferences("yamb_prefs", Context.MODE_PRIVATE);
        String game = sharedPref.getString(name, "");
        // When the key is missing, getString returns the given default and loading stops before
        // any decoding.
        if(game == "") return;
        byte[] gameTable = Base64.decode(game, Base64.DEFAULT);
        gameFromBytes(gameTable);
    }

    /**
     * A decryption failure, a missing 'C','Y' marker or a version below 3 returns before any state
     * is changed. Otherwise Config's column and triple settings, the game type and the player
     * indices are overwritten, the game is reset, and only then are the player records read.
     */
    public static void gameFromBytes(byte[] bytes)
    {
        try {
            bytes = AESencrp.decrypt(bytes);
        } catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        if(bytes[0] != (byte)'C' || bytes[1] != (byte)'Y') return;
        if(bytes[2]<3) return;

        // Only type values 0 and 1 are recognised; other values leave Game.gameType as it was.
        if((bytes[3] & 3) == 0) Game.gameType = Game.GameType.SINGLE;
        if((bytes[3] & 3) == 1) Game.gameType = Game.GameType.MULTI_HOTSEAT;

        boolean updateNeeded = false;
        boolean maximumChanged = false;
        boolean middleChanged = false;
        boolean handChanged = false;
        boolean responseChanged = false;
        boolean announceChanged = false;

        // Starts at 3 and gains one for each set column flag; for example, ANNOUNCE and HAND set
        // give 5 columns and 35-byte records.
        int columnCount=3;
        // Byte 5 is the flags byte of the first player's record; each flag that differs from the
        // current Config marks a layout change. UPDOWN and the triple setting both use
        // updateNeeded.
        if((bytes[5] & MASK_ANNOUNCE)>0 != Config.USE_ANNOUNCE) announceChanged=true;
        if((bytes[5] & MASK_RESPONSE)>0 != Config.USE_RESPONSE) responseChanged=true;
        if((bytes[5] & MASK_HAND)>0 != Config.USE_HAND) handChanged=true;
        if((bytes[5] & MASK_MIDDLE)>0 != Config.USE_MIDDLE) middleChanged=true;
        if((bytes[5] & MASK_UPDOWN)>0 != Config.USE_UPDOWN) updateNeeded=true;
        if((bytes[5] & MASK_MAXIMUM)>0 != Config.USE_MAXIMUM) maximumChanged=true;

        // apply stored column settings and count the stored columns
        if((bytes[5] & MASK_ANNOUNCE)>0) {
            Config.USE_ANNOUNCE=true;
            columnCount++;
        } else {
            Config.USE_ANNOUNCE=false;
        }
        Config.USE_RESPONSE = (bytes[5] & MASK_RESPONSE)>0;
        if((bytes[5] & MASK_RESPONSE)>0) columnCount++;
        if((bytes[5] & MASK_HAND)>0) {
            Config.USE_HAND=true;
            columnCount++;
        } else {
            Config.USE_HAND=false;
        }
        if((bytes[5] & MASK_MIDDLE)>0) {
            Config.USE_MIDDLE=true;
            columnCount++;
        } else {
            Config.USE_MIDDLE=false;
        }
        if((bytes[5] & MASK_UPDOWN)>0) {
            Config.USE_UPDOWN=true;
            columnCount++;
        } else {
            Config.USE_UPDOWN=false;
        }
        if((bytes[5] & MASK_MAXIMUM)>0) {
            Config.USE_MAXIMUM=true;
            columnCount++;
        } else {
            Config.USE_MAXIMUM=false;
        }


        // The low three bits give the player count; masking with 0x7F before shifting drops the
        // triple flag in bit 7, so bits 3-6 become the on-move index. For example, 0x92 means 2
        // players, player 2 on move and triple enabled.
        Game.playersCount = (bytes[4] & 0x07);
        Game.playerOnMove = ( (bytes[4] & 0x7F) >> 3);
        Game.currentPlayer = ( (bytes[4] & 0x7F) >> 3);

        if( ((bytes[4] & 128)>0) != Config.USE_TRIPLE ) updateNeeded=true;
        Config.USE_TRIPLE =  ((bytes[4] & 128)>0);


        int playersCount = Game.playersCount;

        // A full reset runs when any column setting or the triple flag changed, otherwise the
        // quick reset; updateLayouts at the end runs under the same condition.
        if(updateNeeded || maximumChanged || middleChanged || handChanged || responseChanged || announceChanged)
        {
            Game.reset(false);
        }
        else
        {
            Game.resetQuick(false);
        }

        int tableSize = 5 + (columnCount)*6;

        // Records are read back to back after the 5-byte header. Single mode decodes straight into
        // Game.table, while hotseat keeps each player's raw record and bot flag in a fresh
        // GameData.
        for(int i=0;i<playersCount;i++)
        {
            byte[] table = new byte[tableSize];
            for(int c=0;c<tableSize;c++)
            {
                table[c] = bytes[5+(i*tableSize) + c];
            }
            if(Game.gameType == Game.GameType.SINGLE) {
                tableFromBytes(Game.table, table);
            }
            if(Game.gameType == Game.GameType.MULTI_HOTSEAT) {
                Game.gamesData[i] = new Game.GameData();
                Game.gamesData[i].gameBytes = new byte[tableSize];
                for(int c=0;c<tableSize;c++) {
                    Game.gamesData[i].gameBytes[c] = table[c];
                }
                // Reads bit 2+i of byte 3, the same bit gameToBytes sets for a bot in seat i.
                Game.gamesData[i].isBot = (bytes[3] & (int)Math.pow(2,2+i)) > 0;
            }
        }
        if(updateNeeded || maximumChanged || middleChanged || handChanged || responseChanged || announceChanged)
        {
            Game.updateLayouts();
        }
    }

    /**
     * Applies one player's record to the given table and to Game's dice and roll button, reversing
     * tableToBytes. It quick-resets first, then sets the roll state, dice, column values, sums and
     * announced field, and ends with the result preview.
     */
    public static void tableFromBytes(Table table, byte[] bytes)
    {
        Game.resetQuick(false);

        // The position comes from the top nibble; the column uses only bits 0-2, because bit 3 is
        // the ROLL_NEXT marker.
        int announcedPosition = (bytes[1] & 255  ) >> 4;
        int announcedColumn = (bytes[1] & 0x07);
        int roll = (bytes[2] & 0xC0);
        // bit 3 of byte1 marks the ROLL_NEXT state
        if((bytes[1] & 0x08) > 0)
        {
            // 256 lies outside the stored values 0, 64, 128 and 192, so it cannot clash with a
            // real roll state.
            roll = 256;
        }

        int dice_mask = (bytes[2] & 0x3F);
        // Reassembles the base-6 dice number from its low and high bytes; masking with 255 undoes
        // the sign extension of Java bytes.
        int dice_val = ((bytes[4] & 255) * 256) + (bytes[3] & 255);

        switch(roll)
        {
            case 0: Game.rollButton.state = DiceRoll.roll_states.ROLL_1; break;
            case 64: Game.rollButton.state = DiceRoll.roll_states.ROLL_2; break;
            case 128: Game.rollButton.state = DiceRoll.roll_states.ROLL_3; break;
            case 192: Game.rollButton.state = DiceRoll.roll_states.ROLL_RESULT; break;
            case 256: Game.rollButton.state = DiceRoll.roll_states.ROLL_NEXT; break;
        }

        Game.rollButton.setState(Game.rollButton.state, true, false);

        // Dice are restored only in ROLL_2, ROLL_3 and ROLL_RESULT; in ROLL_1 and ROLL_NEXT this
        // code does not set them.
        if (Game.rollButton.state != DiceRoll.roll_states.ROLL_1 && Game.rollButton.state != DiceRoll.roll_states.ROLL_NEXT)
        {
            // Takes base-6 digits from the least significant end, so the last die is filled first:
            // 7776 gives die 0 a face of 2 and the others 1. Selection reads bit i of the mask for
            // die i.
            for (int i = 0; i < 6; i++) {
                Game.dicesValues[5 - i] = dice_val % 6;
                Game.dices.get(5 - i).setValue(Game.dicesValues[5 - i] + 1);
                Game.dices.get(i).setSelected((dice_mask & (int) Math.pow(2, i)) > 0);
                dice_val /= 6;
            }
        }
        int totalColumns = table.columns.size();
        byte[] columnbytes = new byte[6];
        // Columns 1 to size-2 are read from offset 5 + (i-1)*6, so the table must have the same
        // column count as when the record was saved.
        for(int i=1;i< totalColumns -1;i++)
        {
            for(int c=0;c<6;c++)
            {
                columnbytes[c] = bytes[5 + (i-1) * 6 + c];
            }
            columnFromBytes(table.columns.get(i), columnbytes);
        }
        // Sums are recomputed before the announced field is set and before the preview.
        Game.updateSums();

        Field announced = null;
        // Marks a field as announced only if an INPUT field matches both the stored column and
        // position; position 0, written when nothing was announced, never matches because counting
        // starts at 1.
        for(int col=0;col<Game.table.columns.size();col++) {
            announced = null;
            int inputNum = 1;
            for(int f=0;f<Game.table.columns.get(col).fields.size(); f++) {
                Field field = Game.table.columns.get(col).fields.get(f);
                if((announcedPosition == inputNum) && (announcedColumn == col) && field.type == Field.type_enum.INPUT)
                {
                    field.setAnnounced(true);
                    field.enabled=true;
                    Game.announcedField = field;
                    announced = field;
                    break;
                }
                if(field.type == Field.type_enum.INPUT) inputNum++;
            }
            if(announced != null) break;
        }

        Game.previewResult();
    }

    /**
     * Rebuilds the 48-bit value with byte 0 as the lowest byte, then walks the fields from last to
     * first, taking each field's bits from the low end. This reverses columnToBytes only if the
     * field order and subtypes are unchanged.
     */
    public static void columnFromBytes(Column column, byte[] bytes)
    {
        long data = 0;
        for(int i=0;i<6;i++)
        {
            data |= ((long)bytes[5-i] & 255);
            if(i<5)
                data <<= 8;
        }

        for(int i=column.fields.size()-1;i>=0;i--)
        {
            Field field = column.fields.get( i );
            long valueBitMask = 0;
            int fieldData = 0;
            switch(field.subtype)
            {
                case FULL:
                {
                        valueBitMask = 0x1F;
                        fieldData = (int)(data & valueBitMask);
                        data >>= 5;
                        if (fieldData == 0) field.setValue(-1);
                        else if (fieldData == 1) field.setValue(0);  // 0 is valid value
                        else
                        {
                            fieldData += 29; // correct value
                            field.setValue(fieldData);
                        }
                }
                break;

                case STRAIGHT:
                {
                    valueBitMask = 0x07;
                    fieldData = (int)(data & valueBitMask);
                    data >>= 3;
                    switch (fieldData)
                    {
                        // Codes 5 to 7 match no case and leave the field's value unchanged.
                        case 0: field.setValue(-1);break;
                        case 1: field.setValue(0);break;
                        case 2: field.setValue(46); break;
                        case 3: field.setValue(56); break;
                        case 4: field.setValue(66); break;
                    }
                }
                break;

                case TRIPLE:
                {
                    valueBitMask = 0x07;
                    fieldData = (int)(data & valueBitMask);
                    data >>= 3;
                    if(fieldData == 0) field.setValue(-1);
                    else if (fieldData == 1) field.setValue(0);  // 0 is valid value
                    else
                        field.setValue(20 + (3 * (fieldData-1)));
                }
                break;

                case POKER:
                {
                    valueBitMask = 0x07;
                    fieldData = (int)(data & valueBitMask);
                    data >>= 3;
                    if(fieldData == 0) field.setValue(-1);
                    else if (fieldData == 1) field.setValue(0);  // 0 is valid value
                    else
                        field.setValue(40 + (4 * (fieldData-1)));
                }
                break;
                case YAMB:
                {
                    valueBitMask = 0x07;
                    fieldData = (int)(data & valueBitMask);
                    data >>= 3;
                    if(fieldData == 0) field.setValue(-1);
                    else if (fieldData == 1) field.setValue(0);  // 0 is valid value
                    else
                        field.setValue(50 + (5 * (fieldData-1)));
                }
                break;

                case MIN:
                case MAX:
                {
                    valueBitMask = 0x1F;
                    fieldData = (int)(data & valueBitMask);
                    data >>= 5;
                    // Code minus one, so code 24 restores 23 and code 0 means empty (-1).
                    if(fieldData == 0) field.setValue(-1);
                    else field.setValue(fieldData-1);
                }
                break;

                case ONE:
                case TWO:
                case THREE:
                case FOUR:
                case FIVE:
                case SIX:
                {
                    valueBitMask = 0x07;
                    fieldData = (int)(data & valueBitMask);
                    data >>= 3;
                    int multiplier = field.subtype == Subtype.kind_enum.ONE ? 1 :0;
                    multiplier = field.subtype == Subtype.kind_enum.TWO ? 2 : multiplier;
                    multiplier = field.subtype == Subtype.kind_enum.THREE ? 3 : multiplier;
                    multiplier = field.subtype == Subtype.kind_enum.FOUR ? 4 : multiplier;
                    multiplier = field.subtype == Subtype.kind_enum.FIVE ? 5 : multiplier;
                    multiplier = field.subtype == Subtype.kind_enum.SIX ? 6 : multiplier;

                    // The stored count minus one times the face: code 4 for FOUR gives 12.
                    if(fieldData == 0) field.setValue(-1);
                    else field.setValue((fieldData-1) * multiplier);
                }
                break;
            }

        }

        // Column totals are recomputed from the restored values.
        column.updateSums();
    }
}
