/*
 * Presents a dialog for choosing how to start a game. It has a Single tab, a Hotseat tab with four
 * player rows and a player count, and an In progress tab, and it reopens on the tab last used.
 * Every setting is read from the yamb_prefs preferences when the view is built and committed back
 * on each change. The chosen mode is left in the static selectedGameType, which is reset to NONE
 * on each build and set only by the two start buttons just before dismiss. The dismiss is then
 * forwarded to the host activity, which can read the static fields.
 */
package com.norritra.yamb2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;


/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link GameTypeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GameTypeFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener{

    /**
     * Bundle keys used by newInstance to store the two strings and by onCreate to read them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Static so it outlives the dialog. It stays NONE if the dialog is closed without pressing
     * either start button.
     */
    public static Game.GameType selectedGameType = Game.GameType.NONE;
    /**
     * Number of enabled hotseat players. It is loaded from the "playersCount" preference (default
     * 2), and the plus and minus buttons keep it in the range 2 to 4.
     */
    public static int playersCount = 2;
    ListView listView;
    private static CustomAdapter adapter;
    /**
     * Rebuilt with exactly four entries on each onCreateView, where index i is player number i+1.
     * The "playerName" and "playerEnabled" preference keys use the 1-based number, while
     * "themePlayer" and "botPlayer" use the 0-based index.
     */
    public static ArrayList<PlayerData> players;
    Button singleButton, btnT1, btnT2, btnT3, btnT4;
    TabHost tabHost;
    public  Button buttonPlus, buttonMinus;
    public  TextView playersCountNumber, playersCountText;
    /**
     * Static so the adapter's checkbox listener can reach it through the class name to enable or
     * disable hotseat start.
     */
    public static Button hotseatButton;
    public ToggleButton botToggle;
    /**
     * Last theme passed to selectTheme, which also stores it under "themePlayerDefault".
     */
    public static int defaultTheme = 0;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public GameTypeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GameTypeFragment.
     */
    public static GameTypeFragment newInstance(String param1, String param2) {
        // The strings travel in the arguments bundle, so onCreate can read them back after the
        // fragment is recreated.
        GameTypeFragment fragment = new GameTypeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** show dialog window without title*/
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ThemeOverlay_AppCompat_Dialog);
        // Arguments are null when the fragment was built with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Clears all four marks, then puts an X on the button matching theme. A value outside 0 to 3
     * leaves no button marked but is still saved. The commit writes synchronously.
     */
    public void selectTheme(int theme, SharedPreferences.Editor editor) {
        btnT1.setText("");
        btnT2.setText("");
        btnT3.setText("");
        btnT4.setText("");
        switch (theme) {
            case 0:
                btnT1.setText("X");
                break;
            case 1:
                btnT2.setText("X");
                break;
            case 2:
                btnT3.setText("X");
                break;
            case 3:
                btnT4.setText("X");
                break;
        }
        defaultTheme = theme;
        editor.putInt("themePlayerDefault", theme);
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // One editor is created here and captured by every listener below. Each listener commits
        // its own puts at once.
        SharedPreferences prefs =  getActivity().getSharedPreferences("yamb_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        View v = inflater.inflate(R.layout.fragment_game_type, container, false);
        getDialog().setTitle("Title");

        // Reset so a choice from an earlier showing does not count if this one is closed without
        // starting.
        selectedGameType = Game.GameType.NONE;

        singleButton = (Button) v.findViewById(R.id.btnStartSingle);
        singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGameType = Game.GameType.SINGLE;
                // Tab 0 is saved so the next showing opens on the Single tab.
                editor.putInt("lastGameTypeTab", 0);
                editor.commit();
                dismiss();
            }
        });
        hotseatButton = (Button) v.findViewById(R.id.btnStartHotseat);
        hotseatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGameType = Game.GameType.MULTI_HOTSEAT;

                // Saves the name and enabled flag of all four players under suffixes 1 to 4. On
                // the next load the enabled flags are not read back; they are derived from
                // playersCount instead.
                for(int i=1;i<=4;i++) {
                    editor.putString("playerName" + String.valueOf(i), GameTypeFragment.players.get(i - 1).playerName);
                    editor.putBoolean("playerEnabled" + String.valueOf(i), GameTypeFragment.players.get(i - 1).playerEnabled);
                }
                editor.putInt("lastGameTypeTab", 1);
                editor.commit();

                dismiss();
            }
        });

        // setup() must come before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        tabHost = (TabHost) v.findViewById(R.id.tabHost);
        tabHost.setup();


        TabHost.TabSpec tab1 = tabHost.newTabSpec("single");
        tab1.setContent(R.id.tab1);
        tab1.setIndicator("Single");
        tabHost.addTab(tab1);

        TabHost.TabSpec tab2 = tabHost.newTabSpec("hotseat");
        tab2.setContent(R.id.tab2);
        tab2.setIndicator("Hotseat");
        tabHost.addTab(tab2);

        // This third tab has index 2, but lastGameTypeTab is only ever written as 0 or 1 here.
        TabHost.TabSpec tab3 = tabHost.newTabSpec("In progress");
        tab3.setContent(R.id.tab3);
        tab3.setIndicator("In progress");
        tabHost.addTab(tab3);





        btnT1 = (Button) v.findViewById(R.id.theme1);
        btnT2 = (Button) v.findViewById(R.id.theme2);
        btnT3 = (Button) v.findViewById(R.id.theme3);
        btnT4 = (Button) v.findViewById(R.id.theme4);

        // Needs at least four entries in Themes.themes. Each button shows its theme's header
        // colour.
        btnT1.setBackgroundColor(Themes.themes.get(0).COLOR_FIELD_HEADER_BACKGROUND);
        btnT2.setBackgroundColor(Themes.themes.get(1).COLOR_FIELD_HEADER_BACKGROUND);
        btnT3.setBackgroundColor(Themes.themes.get(2).COLOR_FIELD_HEADER_BACKGROUND);
        btnT4.setBackgroundColor(Themes.themes.get(3).COLOR_FIELD_HEADER_BACKGROUND);

        // Replaces any list left from an earlier showing, so row edits not saved by the hotseat
        // button are lost.
        GameTypeFragment.players =  new ArrayList<PlayerData>();
        playersCount = prefs.getInt("playersCount",2);
        int themeSelected = prefs.getInt("themePlayerDefault",0);



        btnT1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTheme(0, editor);
            }
        });
        btnT2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTheme(1, editor);
            }
        });
        btnT3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTheme(2, editor);
            }
        });
        btnT4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTheme(3, editor);
            }
        });

        // Must run after the four buttons are found, because it writes their text. It also
        // re-commits the loaded value.
        selectTheme(themeSelected, editor);




        // The first playersCount players are enabled. For example, a count of 3 enables players 1
        // to 3 and disables player 4. The theme defaults to i-1 so each player starts on a
        // different theme, and the bot flag defaults to false.
        for(int i=1;i<=4;i++) {
            String playerName = prefs.getString("playerName"+String.valueOf(i), "Player "+String.valueOf(i));
            boolean playerEnabled = false;
            if (i<=playersCount) {playerEnabled = true;}
            GameTypeFragment.players.add(new PlayerData(i, playerName, playerEnabled, prefs.getInt("themePlayer"+String.valueOf(i-1), i-1), prefs.getBoolean("botPlayer"+String.valueOf(i-1), false)));
        }
        playersCountText = (TextView) v.findViewById(R.id.playersCountLabel);
        playersCountText.setText("Players:");
        playersCountNumber = (TextView) v.findViewById(R.id.playersCount);
        playersCountNumber.setText(String.valueOf(playersCount));

        // Wraps the same list object, so changes made to players show after notifyDataSetChanged.
        adapter= new CustomAdapter(GameTypeFragment.players,getActivity().getApplicationContext());

        listView = (ListView) v.findViewById(R.id.list);
        listView.setAdapter(adapter);
        buttonPlus = (Button) v.findViewById(R.id.buttonPlus);
        buttonPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capped at 4. The loop then derives every enabled flag from the count, overriding
                // checkbox edits. For example, a count of 3 enables indices 0, 1 and 2. Hotseat
                // start is re-enabled because at least two players are now enabled.
                playersCount = playersCount+1;
                if (playersCount > 4) {
                    playersCount = 4;
                }
                for(int i=0;i<4;i++) {
                    GameTypeFragment.players.get(i).playerEnabled = !(i >= playersCount);
                }
                playersCountNumber.setText(String.valueOf(playersCount));
                hotseatButton.setEnabled(true);
                editor.putInt("playersCount", playersCount);
                editor.commit();
                adapter.notifyDataSetChanged();
            }
        });
        buttonMinus = (Button) v.findViewById(R.id.buttonMinus);
        buttonMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Floored at 2, then flags are recomputed the same way as for plus.
                playersCount = playersCount-1;
                if (playersCount < 2) {
                    playersCount = 2;
                }
                for(int i=0;i<4;i++) {
                    GameTypeFragment.players.get(i).playerEnabled = !(i >= playersCount);
                }
                playersCountNumber.setText(String.valueOf(playersCount));
                hotseatButton.setEnabled(true);
                editor.putInt("playersCount", playersCount);
                editor.commit();
                adapter.notifyDataSetChanged();
            }
        });



        // Restores the tab saved by the last start button press, defaulting to Single.
        int lastTab = prefs.getInt("lastGameTypeTab",0);
        tabHost.setCurrentTab(lastTab);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Forwards the dismiss to the host activity when it implements OnDismissListener. That is the
     * point where selectedGameType and players hold the final choice.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * One hotseat row. playerNumber is 1-based and only displayed; themeIndex selects one of the
     * four entries in Themes.themes.
     */
    public class PlayerData {
        public String playerName;
        public boolean playerEnabled;
        public int playerNumber;
        public int themeIndex;
        public boolean isBot;


        PlayerData(int playerNumber, String playerName, boolean playerEnabled, int themeIndex, boolean isBot) {
            this.playerNumber = playerNumber;
            this.playerName = playerName;
            this.playerEnabled = playerEnabled;
            this.themeIndex = themeIndex;
            this.isBot = isBot;
        }
    }





    /**
     * Builds each player row by position from the shared players list. The row listeners write
     * straight into PlayerData, the static players list and the preferences.
     */
    public class CustomAdapter extends ArrayAdapter<PlayerData> implements View.OnClickListener {

        private ArrayList<PlayerData> dataSet;
        Context mContext;
        private int lastPosition = -1;

        public CustomAdapter(ArrayList<PlayerData> data, Context context) {
            super(context, R.layout.load_row_item, data);
            this.dataSet = data;
            this.mContext = context;

        }

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            PlayerData dataModel = getItem(position);
            Intent resultIntent = new Intent();
            GameTypeFragment.this.dismiss();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final PlayerData dataModel = getItem(position);
            // A new holder is made on each call and stored in the row's tag.
            final ViewHolder viewHolder = new ViewHolder(); // view lookup cache stored in tag

            LayoutInflater inflater = LayoutInflater.from(getContext());
            // A new row is inflated on every call rather than reusing convertView. The state below
            // is therefore set with setText and setChecked before any listener is attached, so
            // restoring it does not trigger the listeners or write preferences.
            convertView = inflater.inflate(R.layout.player_row_item, parent, false);

            // Each row gets its own editor on the same preferences file, captured by that row's
            // listeners.
            SharedPreferences prefs =  getActivity().getSharedPreferences("yamb_prefs", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();





            viewHolder.btnT1 = (Button) convertView.findViewById(R.id.theme1);
            viewHolder.btnT1.setBackgroundColor(Themes.themes.get(0).COLOR_FIELD_HEADER_BACKGROUND);
            viewHolder.btnT1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves under "themePlayer" plus the 0-based position, the same key read at
                    // load, then redraws so the X moves to this button.
                    dataModel.themeIndex = 0;
                    editor.putInt("themePlayer"+String.valueOf(position), dataModel.themeIndex);
                    editor.commit();
                    notifyDataSetChanged();
                }
            });
            viewHolder.btnT2 = (Button) convertView.findViewById(R.id.theme2);
            viewHolder.btnT2.setBackgroundColor(Themes.themes.get(1).COLOR_FIELD_HEADER_BACKGROUND);
            viewHolder.btnT2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataModel.themeIndex = 1;
                    editor.putInt("themePlayer"+String.valueOf(position), dataModel.themeIndex);
                    editor.commit();
                    notifyDataSetChanged();
                }
            });
            viewHolder.btnT3 = (Button) convertView.findViewById(R.id.theme3);
            viewHolder.btnT3.setBackgroundColor(Themes.themes.get(2).COLOR_FIELD_HEADER_BACKGROUND);
            viewHolder.btnT3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataModel.themeIndex = 2;
                    editor.putInt("themePlayer"+String.valueOf(position), dataModel.themeIndex);
                    editor.commit();
                    notifyDataSetChanged();
                }
            });
            viewHolder.btnT4 = (Button) convertView.findViewById(R.id.theme4);
            viewHolder.btnT4.setBackgroundColor(Themes.themes.get(3).COLOR_FIELD_HEADER_BACKGROUND);
            viewHolder.btnT4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataModel.themeIndex = 3;
                    editor.putInt("themePlayer"+String.valueOf(position), dataModel.themeIndex);
                    editor.commit();
                    notifyDataSetChanged();
                }
            });

            // Clears all four marks so only the button matching themeIndex gets an X.
            viewHolder.btnT1.setText("");
            viewHolder.btnT2.setText("");
            viewHolder.btnT3.setText("");
            viewHolder.btnT4.setText("");
            if (dataModel.themeIndex == 0) {viewHolder.btnT1.setText("X");}
            if (dataModel.themeIndex == 1) {viewHolder.btnT2.setText("X");}
            if (dataModel.themeIndex == 2) {viewHolder.btnT3.setText("X");}
            if (dataModel.themeIndex == 3) {viewHolder.btnT4.setText("X");}

            viewHolder.themeLayout = (LinearLayout) convertView.findViewById(R.id.themes);

            viewHolder.playerNumber = (TextView) convertView.findViewById(R.id.number);
            viewHolder.playerName = (EditText) convertView.findViewById(R.id.playerName);
            viewHolder.playerEnabled = (CheckBox) convertView.findViewById(R.id.enabled);


            viewHolder.playerNumber.setText(String.valueOf(dataModel.playerNumber)+".");
            viewHolder.playerName.setText(dataModel.playerName);
            viewHolder.playerEnabled.setChecked(dataModel.playerEnabled);
            viewHolder.botToggle = (ToggleButton) convertView.findViewById(R.id.botToggle);
            // Set before the listener is attached, so restoring the saved flag does not rename the
            // player.
            viewHolder.botToggle.setChecked(dataModel.isBot);
            viewHolder.botToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking renames the row, for example to "Bot1" for position 0. Unchecking
                    // gives "Player1" without a space, unlike the "Player 1" default at load. The
                    // watcher added below copies the new text into playerName.
                    GameTypeFragment.players.get(position).isBot = isChecked;
                    if (isChecked) {viewHolder.playerName.setText("Bot"+String.valueOf(position+1));} else {viewHolder.playerName.setText("Player"+String.valueOf(position+1));}
                    editor.putBoolean("botPlayer"+String.valueOf(position), isChecked);
                    editor.commit();
                }
            });
            // Disabled rows are dimmed to 0.3 alpha and their inputs turned off. The enabled
            // checkbox itself stays active so the row can be turned back on.
            if (dataModel.playerEnabled) {
                viewHolder.playerName.setAlpha(1);
                viewHolder.playerName.setEnabled(true);
                viewHolder.playerNumber.setAlpha(1);
                viewHolder.botToggle.setAlpha(1);
                viewHolder.botToggle.setEnabled(true);
                viewHolder.themeLayout.setEnabled(true);
                viewHolder.themeLayout.setAlpha(1);
                viewHolder.btnT1.setEnabled(true);viewHolder.btnT2.setEnabled(true);viewHolder.btnT3.setEnabled(true);viewHolder.btnT4.setEnabled(true);
            } else {
                viewHolder.playerName.setAlpha(0.3f);
                viewHolder.playerName.setEnabled(false);
                viewHolder.playerNumber.setAlpha(0.3f);
                viewHolder.botToggle.setAlpha(0.3f);
                viewHolder.botToggle.setEnabled(false);
                viewHolder.themeLayout.setEnabled(false);
                viewHolder.themeLayout.setAlpha(0.3f);
                viewHolder.btnT1.setEnabled(false);viewHolder.btnT2.setEnabled(false);viewHolder.btnT3.setEnabled(false);viewHolder.btnT4.setEnabled(false);
            }
            // The first player can never have its bot toggle changed, whatever its enabled state.
            if (position == 0) {viewHolder.botToggle.setEnabled(false);}
            viewHolder.playerEnabled.setTag(position);
            viewHolder.playerName.setTag(position);
            // Counts enabled players across all four entries after this change. The redraw then
            // dims or restores the row to match.
            viewHolder.playerEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    GameTypeFragment.players.get(position).playerEnabled = isChecked;
                    int playersEnabled = 0;
                    for(int i=0;i<4;i++) {
                        if (GameTypeFragment.players.get(i).playerEnabled) {playersEnabled = playersEnabled+1;}
                    }
                    // Hotseat needs at least two enabled players. Plus and minus always leave two or
                    // more enabled, so they enable the button again.
                    GameTypeFragment.hotseatButton.setEnabled(!(playersEnabled < 2));
                    notifyDataSetChanged();
                }
            });
            viewHolder.playerName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Updates the name on every keystroke, including text set by the bot toggle.
                    // It reaches preferences only when hotseat start is pressed.
                    GameTypeFragment.players.get(position).playerName = String.valueOf(s);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            convertView.setTag(viewHolder);
            // Return the completed view to render on screen
            return convertView;
        }

        private class ViewHolder {
            ToggleButton botToggle;
            Button btnT1;
            Button btnT2;
            Button btnT3;
            Button btnT4;
            CheckBox playerEnabled;
            EditText playerName;
            TextView playerNumber;
            LinearLayout themeLayout;
        }
    }


}
