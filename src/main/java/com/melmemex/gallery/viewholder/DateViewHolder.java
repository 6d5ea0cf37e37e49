/*
 * Keeps the row's single text view, found under id tv_one, so callers can set its date text
 * without looking it up again.
 */
package com.melmemex.gallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydelor.gallery.R;

public class DateViewHolder extends RecyclerView.ViewHolder{
	
	
	public final TextView tv_date;
	
	
	public DateViewHolder(View view) {
		super(view);
		tv_date = (TextView)view.findViewById(R.id.tv_one);
	}
	

}
