/*
 * Feeds a list view with one row per map in items and fills six text views from the map keys First
 * through Sixth. getView inflates the row layout only when the list offers no view to reuse. It
 * keeps the six text views in a ViewHolder stored as the row's tag, so recycled rows skip the
 * findViewById lookups. The Third value also sets the text color of its own view.
 */
package hk.com.renlanex.myapp;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.com.renlanex.myapp2.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AoListAdapter extends  BaseAdapter{
    /**
     * Held by reference and read directly by getCount, getItem and getView, so changes made by the
     * caller appear once the list is told to refresh.
     */
    public ArrayList<HashMap> items;
    Activity activity;

    public AoListAdapter(Activity act, ArrayList<HashMap> items) {
        activity = act;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder holder;

        // A null convertView means a fresh row must be built; otherwise the holder saved with
        // setTag below is taken back from the recycled view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_row_ao, null);

            holder = new ViewHolder();
            holder.firstText = (TextView) convertView.findViewById(R.id.FirstText_AO);
            holder.secondText = (TextView) convertView.findViewById(R.id.SecondText_AO);
            holder.thirdText = (TextView) convertView.findViewById(R.id.ThirdText_AO);
            holder.fourthText = (TextView) convertView.findViewById(R.id.FourthText_AO);
            holder.fifthText = (TextView) convertView.findViewById(R.id.FifthText_AO);
            holder.sixthText = (TextView) convertView.findViewById(R.id.SixthText_AO);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every value is cast to CharSequence, so each key must map to text or null; any other
        // type throws ClassCastException.
        HashMap stock = items.get(position);
        holder.firstText.setText((CharSequence) stock.get("First"));
        holder.secondText.setText((CharSequence) stock.get("Second"));
        holder.thirdText.setText((CharSequence) stock.get("Third"));
        // Any minus sign in Third, as in "-0.35", picks the first color, while "1.20" picks the
        // second; when Third is null the color stays whatever the recycled view last had.
        if (stock.get("Third") != null) {
            if (((String) stock.get("Third")).contains("-")){
                holder.thirdText.setTextColor(Color.parseColor("#fff9000a"));
            }else{
                holder.thirdText.setTextColor(Color.parseColor("#ff13f915"));
            }
        }
        holder.fourthText.setText((CharSequence) stock.get("Fourth"));
        holder.fifthText.setText((CharSequence) stock.get("Fifth"));
        holder.sixthText.setText((CharSequence) stock.get("Sixth"));

        return convertView;
    }

    private class ViewHolder {
        TextView firstText;
        TextView secondText;
        TextView thirdText;
        TextView fourthText;
        TextView fifthText;
        TextView sixthText;
    }

}
