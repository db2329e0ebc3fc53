/*
 * Shows the user's credit balance and a list of credit products that can be bought. loadRecords,
 * which the base class calls once the view exists, asks BillingHelper for product details; the
 * callback stores them in Products and posts to the handler, which builds the rows sorted by the
 * credits each product grants. Clicking a row finds the matching ProductDetails, registers a
 * purchase listener and starts the purchase flow; a completed purchase refreshes the info text and
 * shows a snackbar with the credits bought. A change to the credits preference refreshes the
 * balance text.
 */
package com.zaldanix.clchat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.zaldanix.clchat.App;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.databinding.FragmentBuyCreditsBinding;
import com.zaldanix.clchat.helpers.BillingHelper;
import com.zaldanix.clchat.helpers.Log;
import com.zaldanix.clchat.helpers.Utility;
import com.google.android.material.snackbar.Snackbar;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class BuyCreditsFragment extends BaseListFragment {
    private static final String TAG = "BuyCreditsFragment";
    private FragmentBuyCreditsBinding binding = null;

    /**
     * Bundle keys for each product row. Only name, description and price are displayed; the id is
     * kept for sorting and for the purchase lookup.
     */
    private static String FIELD_ID = "id";
    private static String FIELD_NAME = "name";
    private static String FIELD_DESCRIPTION = "description";
    private static String FIELD_PRICE = "price";

    /**
     * Latest results from BillingHelper.queryProducts, also used by onItemClicked to map a row
     * back to its ProductDetails.
     */
    private List<ProductDetails> Products = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentBuyCreditsBinding.inflate(inflater, container, false);

        // binding must be assigned first, because getRecyclerView reads binding.list.
        RecyclerView recyclerView = getRecyclerView();
        if(recyclerView!=null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateCreditsDisplay();
        updateBuyInfoDisplay();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getRecyclerView and the display updates read binding, so they only work between
        // onCreateView and this point.
        binding = null;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return binding.list;
    }

    @Override
    protected void loadRecords() {
        super.loadRecords();

        BillingHelper.queryProducts(new BillingHelper.QueryProductsResult() {
            @Override
            public void onResults(List<ProductDetails> products) {
                // The list is stored here and the rows are built through m_handler, which keeps
                // all view work on the handler's thread.
                Products = products;
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadRecordsFromProducts();
                    }
                });
            }
        });
    }

    private void loadRecordsFromProducts() {
        Log.d(TAG, "loadRecords() " + (Products != null ? Products.size() : 0) + " products");

        RecyclerView recyclerView;
        BundleRecyclerViewAdapter adapter;
        List<Bundle> Records;
        String[] Columns;
        int[] Views;

        try {
            recyclerView = getRecyclerView();

            Records = new ArrayList<Bundle>();
            Columns = new String[]{FIELD_NAME, FIELD_DESCRIPTION, FIELD_PRICE};
            Views = new int[]{R.id.name, R.id.description, R.id.price};

            // Build the records from the product information
            if (Products != null && Products.size() > 0) {
                for (ProductDetails product : Products) {
                    Bundle record = new Bundle();

                    record.putString(FIELD_ID, product.getProductId());
                    record.putString(FIELD_NAME, product.getName());
                    record.putString(FIELD_DESCRIPTION, product.getDescription());

                    // A product without one-time offer details gets no price key, and its price
                    // view is given null text.
                    ProductDetails.OneTimePurchaseOfferDetails offerDetails = product.getOneTimePurchaseOfferDetails();
                    if (offerDetails != null) {
                        String price = offerDetails.getFormattedPrice();
                        record.putString(FIELD_PRICE, price);
                    }

                    Records.add(record);
                }

                // Sorted ascending by the credits each product grants: products worth 500, 100 and
                // 1000 credits appear as 100, 500, 1000, and equal counts keep their order because
                // List.sort is stable.
                Records.sort(new Comparator<Bundle>() {
                    @Override
                    public int compare(Bundle bundle1, Bundle bundle2) {
                        int c1 = BillingHelper.getCreditsPerProduct(bundle1.getString(FIELD_ID));
                        int c2 = BillingHelper.getCreditsPerProduct(bundle2.getString(FIELD_ID));

                        if (c1 < c2)
                            return -1;
                        else if (c1 > c2)
                            return 1;

                        return 0;
                    }
                });

                adapter = new BundleRecyclerViewAdapter(Records, R.layout.fragment_buy_credits_item, Columns, Views, new BundleRecyclerViewAdapter.OnItemClickedListener() {
                    @Override
                    public void onItemClicked(Bundle item) {
                        BuyCreditsFragment.this.onItemClicked(item);
                    }
                });

                recyclerView.setAdapter(adapter);
            }
        } catch (Exception e) {
            // Any failure while building the rows is logged and leaves the list unchanged.
            Log.e(TAG, "loadRecords()", e);
        }
    }

    private void onItemClicked(Bundle item) {
        if(item==null) {
            Log.d(TAG, "onItemClicked() invalid record");
            return;
        }

        if(Products==null) {
            Log.d(TAG, "onItemClicked() invalid Products list");
            return;
        }

        String productID = item.getString(FIELD_ID);

        Log.d(TAG, "onItemClicked() " + productID);

        ProductDetails productDetails = null;
        // The id match ignores case and stops at the first match.
        for(ProductDetails product : Products) {
            if(product.getProductId().equalsIgnoreCase(productID)==true){
                productDetails = product;
                break;
            }
        }

        // The listener is set again before each purchase, so the result comes back to this
        // fragment instance.
        BillingHelper.setPurchaseListener(new BillingHelper.PurchaseListener() {
            @Override
            public void onPurchase(String productID) {
                onPurchaseProduct(productID);
            }
        });

        BillingHelper.purchaseProduct(getActivity(), productDetails);
    }

    private void updateCreditsDisplay() {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                NumberFormat nf = NumberFormat.getNumberInstance();
                // Credits are cast to int and formatted with the locale's grouping, so 12345 shows
                // as 12,345 in an English locale, then inserted into the credits_value string.
                binding.textCredits.setText(Utility.getString(getString(R.string.credits_value), nf.format((int)App.Prefs.General.getCredits())));
            }
        });
    }

    @Override
    protected void onPrefChanged(String prefKey) {
        super.onPrefChanged(prefKey);

        try {
            if(prefKey == null)
                return;

            // The key is matched ignoring case; other keys cause no update.
            if (prefKey.equalsIgnoreCase("credits") == true) {
                updateCreditsDisplay();
            }
        } catch(Exception e) {
            Log.e(TAG, "onPrefChanged(" + prefKey + ")");
        }
    }

    private void onPurchaseProduct(String sProductID) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onPurchaseProduct(" + sProductID +")");

                updateBuyInfoDisplay();

                int credits = BillingHelper.getCreditsPerProduct(sProductID);
                NumberFormat nf = NumberFormat.getNumberInstance();
                String message = Utility.getString(getString(R.string.purchased_credits), nf.format(credits));
                // The snackbar stays until the OK action is tapped; the action's empty handler
                // leaves the default dismissal to close it.
                Snackbar.make(getView(), message, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        })
                        .show();
            }
        });
    }

    private void updateBuyInfoDisplay() {
        boolean HasPurchases = App.Prefs.General.hasPurchases();
        int credits = (int)App.Prefs.General.getCredits();

        Log.d(TAG, "updateBuyInfoDisplay() HasPurchased: " + HasPurchases + ", Credits: " + credits);

        String text = null;
        // The first of three cases: with no purchases and a positive balance the balance is shown,
        // so 50 credits gives the with-credits text containing 50. No purchases and zero or fewer
        // credits gives the no-credits text, and any past purchase gives the purchases text
        // whatever the balance.
        if(HasPurchases == false && credits > 0) {
            NumberFormat nf = NumberFormat.getNumberInstance();
            text = Utility.getString(getString(R.string.buy_info_no_purchases_with_credits), nf.format(credits));

        } else if(HasPurchases == false && credits <= 0) {
            text = getString(R.string.buy_info_no_purchases_no_credits);

        } else if(HasPurchases == true) {
            text = getString(R.string.buy_info_purchases);
        }

        binding.textBuyInfo.setText(text);
    }
}
