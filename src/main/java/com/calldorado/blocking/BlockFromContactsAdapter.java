package com.calldorado.blocking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import core.AppLog;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.blocking.data_models.BlockContactObject;
import com.calldorado.blocking.data_models.BlockObject;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.views.checkbox.CheckBoxMaterial;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows contact rows whose checkbox blocks or unblocks the number, filterable by name or number
 * prefix.
 */
public class BlockFromContactsAdapter extends RecyclerView.Adapter<BlockFromContactsAdapter.ViewHolder> implements Filterable
{

	private Context context;
	private static final String TAG = BlockFromContactsAdapter.class.getSimpleName();

	private List<BlockContactObject> blockList;
	private List<BlockContactObject> filteredList = null;
	private BlockDbHandler handler;
	private Filter filter;


	public BlockFromContactsAdapter(Context context, List<BlockContactObject> productList)
	{
		this.context = context;

		// blockList stays the full source for filtering; filteredList is what is shown. Both start
		// as the same list.
		this.blockList = productList;
		this.filteredList = productList;
		this.handler = BlockDbHandler.getInstance(context);
	}

	/**
	 * Touches the database only on a real change: saving an unblocked contact inserts, unsaving a
	 * blocked one deletes, and a repeat does nothing. The flag is kept on the contact so rebinding
	 * shows the new state.
	 */
	private void blockSave(BlockContactObject contact, boolean save){

		String[] object = getcountryPrefix(contact);
		BlockObject block = null;

		if(object == null || (object[0] == null || object[1] == null)){
			AppLog.logError(TAG, "Blockobject is null");
		}else{
			block = new BlockObject(object[1], object[0], 1, contact.getContactId());
		}

		if(block != null) {
			if (save && !contact.isBlocked()) {
				StatsReceiver.broadcastStats(context, "call_blocking_contacts_save", null);
				AppLog.logDebug(TAG, "Saving   fullNumber = " + object[1] + object[0]);
				handler.insert(block);
				contact.setBlocked(true);
			} else if (!save && contact.isBlocked()) {
				StatsReceiver.broadcastStats(context, "call_blocking_contacts_delete", null);
				AppLog.logDebug(TAG, "Deleting   fullNumber = " + object[1] + object[0]);
				handler.delete(block);
				contact.setBlocked(false);
			}
		}else{
			AppLog.logError(TAG, "No prefix or phone number  -Did not update DB");
		}
	}

	//Combines prefix check and phone number parse.
	private String[] getcountryPrefix(BlockContactObject blockContactObject){
		String[] numberAndPrefix;

		if (blockContactObject.getName() != null && blockContactObject.getName().isEmpty())
		{
			//Splitting phone number to parts

			numberAndPrefix = TelephonyUtil.splitPhoneNumber(context, blockContactObject.getNumber());

			if(numberAndPrefix == null || (numberAndPrefix[0] == null || numberAndPrefix[0].isEmpty())){
				return null;
			}
			if(numberAndPrefix[1] == null || numberAndPrefix[1].isEmpty()){
				numberAndPrefix[1] = BlockFromContactsActivity.getDevicePhonePrefix(context);
			}
		}else{
			numberAndPrefix = new String[2];
			numberAndPrefix[0] = blockContactObject.getNumber();
			numberAndPrefix[1] = blockContactObject.getName();
		}
		return numberAndPrefix;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.cdo_item_block_contact, parent, false);

		return new ViewHolder(v);

	}


	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position)
	{

		BlockContactObject productList =  filteredList.get(position);
		// Detach the recycled holder's listener so setting the state doesn't update another contact
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(productList.isBlocked());
		holder.subText.setText(productList.getNumber());

		holder.subText.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
		holder.headerText.setText(productList.getContactId());
		holder.headerText.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());

		// Attached after setChecked, so binding a row never writes to the database.
		holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> blockSave(productList, isChecked));

		// Tapping anywhere on the row toggles the box, which runs the listener above.
		holder.rootView.setOnClickListener(v -> holder.checkBox.toggle());

		ViewUtil.setRipple(context, holder.rootView, false, CalldoradoApplication.getInstance(context).getColorCustomization().getNavigationColor(context));
	}






	@Override
	public long getItemId(int position)
	{
		// Position-based, so ids change whenever the filter changes the list.
		return position;
	}


	@Override
	public int getItemCount()
	{
		if (filteredList != null)
		{
			return filteredList.size();
		}
		return 0;
	}

	@Override
	public Filter getFilter()
	{
		if (filter != null)
		{
			return filter;
		}
		filter = new Filter()
		{
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				boolean isFirstValid = false;
				AppLog.logDebug(TAG, "performFiltering()    constraint = " + constraint);
				// Leading '+' and '0' characters are stripped: "+0045" becomes "45". A query made
				// only of them becomes "", which every row matches.
				while (constraint != null && constraint.length() != 0 && !isFirstValid)
				{
					if (constraint.charAt(0) == '+' || constraint.charAt(0) == '0')
					{
						if (constraint.length() > 1)
						{
							constraint = constraint.subSequence(1, constraint.length());
						} else
						{
							constraint = "";
							isFirstValid = true;
						}
					} else
					{
						isFirstValid = true;
					}
				}
				FilterResults results = new FilterResults();
				final int count = blockList.size();
				final ArrayList<BlockContactObject> nlist = new ArrayList<BlockContactObject>(count);

				// A null query leaves values null; filteredList is then null and getItemCount
				// reports 0.
				if (constraint != null)
				{
					for (BlockContactObject i : blockList)
					{
						// A name matches by prefix, ignoring case; failing that, the number
						// matches by prefix.
						if (i.getContactId() != null && i.getContactId().toLowerCase(Locale.ENGLISH).startsWith(constraint.toString().toLowerCase()))
						{
							nlist.add(i);
						} else if (i.getNumber().replaceFirst("^[+0]+", "").startsWith(constraint.toString().toLowerCase()))
						{
							nlist.add(i);
						}

					}
					results.values = nlist;
					results.count = nlist.size();

				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
			                              FilterResults results)
			{
				// Runs on the main thread; only the shown list is replaced and blockList stays
				// whole.
				filteredList = (ArrayList<BlockContactObject>) results.values;
				notifyDataSetChanged();
			}
		};
		return filter;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder{

		public View rootView;
		public AppCompatTextView headerText;
		public AppCompatTextView subText;
		private CheckBoxMaterial checkBox;

		public ViewHolder(@NonNull View itemView)
		{
			super(itemView);
			this.rootView = itemView;
			this.headerText = itemView.findViewById(R.id.item_block_contacts_header);
			this.subText = itemView.findViewById(R.id.item_block_contacts_sub);
			this.checkBox = itemView.findViewById(R.id.item_block_contacts_cb);
		}

		@Override
		public String toString() {
			return "ViewHolder{" +
					"name=" + headerText.getText() +
					", number=" + subText.getText() +
					", isChecked=" + checkBox.isChecked() +
					'}';
		}
	}
}
