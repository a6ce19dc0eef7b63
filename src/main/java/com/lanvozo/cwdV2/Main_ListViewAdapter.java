/*
 * Supplies list rows for a list of device names, inflating one device_list row per name and
 * reusing recycled rows through a ViewHolder kept in each row's tag. Only getCount and getView
 * carry data, while getItem and getItemId return fixed values.
 */
package com.lanvozo.cwdV2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Main_ListViewAdapter extends BaseAdapter{

    LayoutInflater inflater = null;
    List<String> m_strDeviceName; 
    private Context mainContext;
    private List<Drawable> productImages;
    
	/**
	 * The name list is kept by reference, so the caller's later changes show once the adapter is
	 * told its data changed.
	 */
	public Main_ListViewAdapter(Context context, List<String> m_strDeviceName){
		 
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mainContext = context;
		productImages = new ArrayList<Drawable>();
		productImages.add(context.getResources().getDrawable(R.drawable.product_a));
		productImages.add(context.getResources().getDrawable(R.drawable.product_b));
		this.m_strDeviceName = m_strDeviceName;
	}
	
	@Override
	public int getCount() {
		return m_strDeviceName.size();
	}

	@Override
	public Object getItem(int position) {  
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		
		ViewHolder holder;
		View vi=convertview;
		// A recycled row already carries its holder in the tag, so findViewById runs only when a
		// row is first inflated.
		if(convertview==null){
            vi = inflater.inflate(R.layout.device_list, null);
            holder=new ViewHolder(vi);
             
            vi.setTag(holder);
        } else {
        	holder=(ViewHolder)convertview.getTag();
        }
		
		// A null name is treated as empty and others are trimmed, so a blank or whitespace-only
		// name shows a fixed default text; for example "  Lamp " shows "Lamp".
		String strDeviceName = m_strDeviceName.get(position);
        if (strDeviceName == null)
            strDeviceName = "";
        else
            strDeviceName = strDeviceName.trim();
        
        if (strDeviceName.equals("")) {
        	Log.d("Main_ListViewAdapter", "corvin devicename is empty");
        	holder.tx_devicename.setText("Nyrius");
        } else {
        	holder.tx_devicename.setText(strDeviceName);
        }
		return vi;    
	}
	public class ViewHolder{
		
	     TextView tx_mac;
	     TextView tx_devicename;
	     ImageView iv_device;
	     RelativeLayout rl_itemlist;
	     TextView tx_status;
	     
	     /**
	      * Resolves the image, name and container views once per inflated row.
	      */
	     public ViewHolder(View view) {
	    	 iv_device=(ImageView)view.findViewById(R.id.iv_device);
	    	 tx_devicename=(TextView)view.findViewById(R.id.tx_devicename);
	    	 rl_itemlist=(RelativeLayout)view.findViewById(R.id.listitem);
	     }
	}
}
