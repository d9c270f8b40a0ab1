/*
 * Lists saved games and returns the one picked to the calling activity. The names are every key in
 * yamb_prefs that starts with "CYSG". Tapping a row returns its key as RESULT_STRING with
 * RESULT_OK and finishes. Each row's delete button removes the game through LoadSave.deleteGame
 * and drops it from the shown list.
 */
package com.norritra.yamb2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class LoadList extends AppCompatActivity {

    ListView listView;
    ArrayList<String> gamesList;
    private CustomAdapter adapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Load Game");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = (ListView) findViewById(R.id.list);
        // Reads gamesList at click time, so positions match the list after any deletions.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String game = gamesList.get(position);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("RESULT_STRING",game);
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });
        gamesList = new ArrayList<>();
        SharedPreferences sharedPref = getSharedPreferences("yamb_prefs", Context.MODE_PRIVATE);
        // The order follows the map returned by getAll, with no sorting. With no matching keys the
        // list is empty.
        for (String key : sharedPref.getAll().keySet()) {
            if (key.startsWith("CYSG")) {
                gamesList.add(key);

            }
        }
        // Shares gamesList with the activity, so removals show after notifyDataSetChanged.
        adapter= new CustomAdapter(gamesList,getApplicationContext());
        listView.setAdapter(adapter);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as back, which finishes without setting RESULT_OK.
        onBackPressed();
        return true;
    }

    public class CustomAdapter extends ArrayAdapter<String> implements View.OnClickListener{

        private ArrayList<String> dataSet;
        Context mContext;
        private int lastPosition = -1;

        public CustomAdapter(ArrayList<String> data, Context context) {
            super(context, R.layout.load_row_item, data);
            this.dataSet = data;
            this.mContext=context;

        }

        @Override
        public void onClick(View v) {
            int position=(Integer) v.getTag();
            String gameName=getItem(position);
            Intent returnIntent = new Intent();
            returnIntent.putExtra("RESULT_STRING",gameName);
            setResult(RESULT_OK,returnIntent);
            finish();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final String gameName = getItem(position);
            ViewHolder viewHolder = new ViewHolder(); // view lookup cache stored in tag

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.load_row_item, parent, false);

            viewHolder.txtName = (TextView) convertView.findViewById(R.id.name);
            viewHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.delete);

            // Holds the row's position at draw time. notifyDataSetChanged redraws every row, so
            // tags are refreshed after each removal.
            viewHolder.deleteButton.setTag(position);
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs before the removal because it looks up the key by the same index.
                    LoadSave.deleteGame(LoadList.this,gamesList.get((int) v.getTag()));
                    // The int cast selects remove by index rather than remove by object.
                    gamesList.remove((int)v.getTag());
                    notifyDataSetChanged();
                }
            });
            convertView.setTag(viewHolder);
            viewHolder.txtName.setText(gameName);

            // Return the completed view to render on screen
            return convertView;
        }

        private class ViewHolder {
            TextView txtName;
            ImageButton deleteButton;
        }
    }


}
