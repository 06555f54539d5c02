/*
 * Shows a list of points of sale in sections: a fixed "current location" row, then recently viewed
 * ones, then favourites, each loaded from the server. getLastView starts the recent-items load
 * and, once that call ends, calls getFavorite, so the sections appear in call order. Tapping a row
 * opens the merchant screen if the row has a positive numeric id, and otherwise hands the row back
 * to the host SearchPOSListsActivity and closes it. setFavorite, reached through ISetFavourite,
 * adds or removes a favourite on the server and then redraws the list. All calls share one
 * progress dialog, which each call hides when done and onDestroy dismisses.
 */
package pl.sysazo.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import pl.sysazo.Activitis.MerchantActivity;
import pl.sysazo.Activitis.SearchPOSListsActivity;
import pl.sysazo.Adapters.PosListAdapter;
import pl.sysazo.Interfaces.INetworkConnection;
import pl.sysazo.Interfaces.ISetFavourite;
import pl.sysazo.Models.Pos;
import pl.sysazo.R;
import pl.sysazo.RestService.DataLoader.MerchantFavourite;
import pl.sysazo.RestService.DataLoader.MerchantFavouriteList;
import pl.sysazo.RestService.DataLoader.MerchantRecent;

public class PosHistoryFragment extends Fragment implements ISetFavourite {
	private FragmentActivity myContext;


	private ProgressDialog pDialog;

	private ListView listView;

	private PosListAdapter mAdapter;


	public static PosHistoryFragment newInstance() {
		return new PosHistoryFragment();
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// getLastView also casts this host to INetworkConnection, and the click handler casts it
		// to SearchPOSListsActivity.
		myContext = (FragmentActivity) context;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		dismissDialog();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pos_history, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		setupLoadingDialog();
		setupLists(view);
		getLastView();
	}

	private void setupLoadingDialog() {
		if(getActivity()!=null) {
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage(getActivity().getResources().getString(R.string.text_dialog_loadind));
		}
	}

	private void setupLists(View view) {
		listView = view.findViewById(R.id.list_view);
		listView.clearTextFilter();
		listView.setTextFilterEnabled(true);
		listView.setClickable(true);

		mAdapter = new PosListAdapter(getActivity());

		listView.setAdapter(mAdapter);

		// The location row is added before any load starts, so it is always the first row.
		initPOSList();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(getActivity()!=null) {
					Pos p = (Pos) listView.getItemAtPosition(position);

					// The id must be digits with an optional decimal part and be greater than
					// zero. Example: "15" opens the merchant with id "15"; the location row "0"
					// fails the > 0 test, and headers or placeholder rows with "-1" fail the
					// pattern because of the minus sign.
					if (p.getId().matches("\\d+(?:\\.\\d+)?") && Integer.parseInt(p.getId()) > 0) {
						Intent intent = new Intent(myContext, MerchantActivity.class);

						intent.putExtra("merchantsId", p.getId());
						startActivity(intent);
					} else {
						((SearchPOSListsActivity) getActivity()).itemSelected = p;

						getActivity().finish();
					}
				}

			}
		});
	}

	private void initPOSList() {
		// Id "0" marks the location row, so a tap on it goes back to the host activity instead of
		// opening a merchant.
		mAdapter.addItem(new Pos("0", getString(R.string.text_twoja_aktualna_lokalizacja), "", 0.0F, 0.0F));
	}

	private void setPOSHeader(Pos item) {
		mAdapter.addSectionHeaderItem(item);
	}

	private void setPOSRow(Pos item) {
		mAdapter.addItem(item);
	}

	private void setPOSList(ArrayList<Pos> list) {
		mAdapter.addListItem(list);
	}

	public void getFavorite() {
		try {
			pDialog.show();

			MerchantFavouriteList call = new MerchantFavouriteList(myContext);
			call.setOnEventListener(new MerchantFavouriteList.IDataLoaderCallback<ArrayList<Pos>>() {
				@Override
				public void onCallFailure(String error) {
					if(getActivity()==null) return;
					getActivity().runOnUiThread(() -> hidePDialog());
				}

				@Override
				public void onCallSuccess(final ArrayList<Pos> lPos) {
					if(getActivity()==null) return;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The header is added even when the list is empty; in that case one
							// placeholder row with id "-1" follows it.
							setPOSHeader(new Pos("-1", getString(R.string.text_search_favorite_title), "", 0.0F, 0.0F));

							if (lPos.size() == 0)
								setPOSRow(new Pos("-1", getString(R.string.text_empty_list), "", 0.0F, 0.0F));
							else
								setPOSList(lPos);

							hidePDialog();
						}
					});
				}
			});
			call.Get();
		} catch (Exception e) {
			hidePDialog();
			e.printStackTrace();
		}
	}
	
	public void getLastView() {
		// Loads recent items first, and the favourites load runs only after that call finishes,
		// whether it succeeds or fails. This keeps the sections in order: location, recent,
		// favourites. With no connection neither section loads, and an answer that comes after
		// the fragment has left its activity adds no rows.
		if(!((INetworkConnection) myContext).checkConnection(false)) return;

		try {
			pDialog.show();

			MerchantRecent call = new MerchantRecent(myContext);
			call.setOnEventListener(new MerchantRecent.IDataLoaderCallback<ArrayList<Pos>>() {
				@Override
				public void onCallFailure(String error) {
					// After a failure no recent section is added, but the favourites section still
					// loads.
					myContext.runOnUiThread(() -> {
						hidePDialog();
						getFavorite();
					});
				}

				@Override
				public void onCallSuccess(final ArrayList<Pos> lPos) {
					if(getActivity()==null) return;
					myContext.runOnUiThread(() -> {
						setPOSHeader(new Pos("-1", getString(R.string.text_search_recent_title), "", 0.0F, 0.0F));

						if (lPos.size() == 0)
							setPOSRow(new Pos("-1", getString(R.string.text_empty_list), "", 0.0F, 0.0F));
						else
							setPOSList(lPos);

						hidePDialog();

						// Runs after the recent rows are added, so the favourites rows come below
						// them; getFavorite shows the dialog again.
						getFavorite();
					});
				}
			});
			call.Get();
		} catch (Exception e) {
			hidePDialog();
			e.printStackTrace();
		}
	}


	@Override
	public void setFavorite(Context ctx, String id, Boolean isAdd) {
		try {
			pDialog.show();

			MerchantFavourite call = new MerchantFavourite(myContext);
			// isAdd chooses between Set and Remove; both use the same kind of callback and refresh
			// the list the same way.
			if(isAdd) {
				call.setOnEventListener(new MerchantFavourite.IDataLoaderCallback<String>() {
					@Override
					public void onCallFailure(String error) {
						myContext.runOnUiThread(() -> hidePDialog());
					}

					@Override
					public void onCallSuccess(String s) {
						myContext.runOnUiThread(() -> {
							hidePDialog();

							// Assigning a cloned list gives the adapter a new list object holding
							// the same items before the rows are redrawn.
							mAdapter.mItemList = (ArrayList) mAdapter.mItemList.clone();
							mAdapter.notifyDataSetChanged();
						});
					}
				});
				call.Set(id);
			} else {
				call.setOnEventListener(new MerchantFavourite.IDataLoaderCallback<String>() {
					@Override
					public void onCallFailure(String error) {
						myContext.runOnUiThread(() -> hidePDialog());
					}

					@Override
					public void onCallSuccess(String s) {
						myContext.runOnUiThread(() -> {
							hidePDialog();

							mAdapter.mItemList = (ArrayList) mAdapter.mItemList.clone();
							mAdapter.notifyDataSetChanged();
						});
					}
				});
				call.Remove(id);
			}
		} catch (Exception e) {
			hidePDialog();
			e.printStackTrace();
		}
	}

	private void hidePDialog() {
		// Hide keeps the dialog for the next call; only dismissDialog releases it.
		if (pDialog != null) pDialog.hide();
	}

	private void dismissDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}
}
