/*
 * An ArrayAdapter that turns each DataModel in the array into a list row showing its icon and
 * name.
 */
package com.norritra.yamb2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DrawerItemCustomAdapter extends ArrayAdapter<DataModel> {
    
    Context mContext; 
    int layoutResourceId;
    DataModel data[] = null;
    
    /**
     * mContext must be an Activity, because getView casts it.
     */
    public DrawerItemCustomAdapter(Context mContext, int layoutResourceId, DataModel[] data) {
        
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }
    

    /**
     * Builds the row view (icon and name) for the item at the given position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // A fresh row is inflated on each call. The layout must contain imageViewIcon and
        // textViewName.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View listItem = inflater.inflate(layoutResourceId, parent, false);
        
        ImageView imageViewIcon = (ImageView) listItem.findViewById(R.id.imageViewIcon);
        TextView textViewName = (TextView) listItem.findViewById(R.id.textViewName);
        
        // The row data is read straight from the stored array by position.
        DataModel dataModel = data[position];
        
        
        imageViewIcon.setImageResource(dataModel.icon);
        textViewName.setText(dataModel.name);

        
        return listItem;
    }

    
    
}
