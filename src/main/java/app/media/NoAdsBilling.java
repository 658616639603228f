/*
 * Tracks whether the one-time in-app product "001_noads" is owned, using the Play Billing Library
 * client, and persists the result as the isNoAds preference. The work is a chain of async
 * callbacks: startConnection builds and connects the client, setup completion triggers
 * querySkuDetails to fetch the product details and price, and that triggers queryPurchases, which
 * marks billing ready, saves state and calls onNoAdsUpdated. onPurchasesUpdated handles purchases
 * from the billing flow and those found by queryPurchases, and acknowledges unacknowledged ones
 * before counting them. onResume reruns the chain only once billingReady has been set.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class NoAdsBilling
  implements PurchasesUpdatedListener
{
  private String price;
  private BillingClient billingClient;
  /**
   * Set false by each startConnection and true only at the end of a purchases response, so
   * onResume does nothing until one full chain has run.
   */
  private boolean billingReady;
  private String purchaseToken;
  private int attempts = 0;
  private boolean noAds = false;
  private SkuDetails noAdsDetails = null;
  private Context context;

  public NoAdsBilling(Context paramContext)
  {
    this.context = paramContext;
  }

  private void querySkuDetails()
  {
    ArrayList localArrayList = new ArrayList(Arrays.asList(new String[] { "001_noads" }));
    SkuDetailsParams.Builder localBuilder = SkuDetailsParams.newBuilder();
    localBuilder.setSkusList(localArrayList).setType("inapp");
    this.billingClient.querySkuDetailsAsync(localBuilder.build(), new SkuDetailsResponseListener()
    {
      @Override
      public void onSkuDetailsResponse(BillingResult paramAnonymousBillingResult, List paramAnonymousList)
      {
        // Details are scanned only for response code 0 (OK). Any other code ends the chain here,
        // and queryPurchases is not called.
        if (paramAnonymousBillingResult.getResponseCode() == 0)
          for (int i = 0; ; i++)
          {
            // queryPurchases runs only after the whole list is scanned, including when the list is
            // empty, so price and details are already set when purchases are checked.
            if (i >= paramAnonymousList.size())
            {
              NoAdsBilling.this.queryPurchases();
              return;
            }
            if (((SkuDetails)paramAnonymousList.get(i)).getSku().equals("001_noads"))
            {
              NoAdsBilling.this.noAdsDetails = ((SkuDetails)paramAnonymousList.get(i));
              NoAdsBilling.this.price = NoAdsBilling.this.noAdsDetails.getPrice();
            }
          }
      }
    });
  }

  private void saveNoAdsState()
  {
    SharedPreferences.Editor localEditor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
    localEditor.putBoolean("isNoAds", this.noAds);
    // commit writes synchronously, so the value is stored before the method returns.
    localEditor.commit();
  }

  @Override
  public void onPurchasesUpdated(BillingResult paramBillingResult, List paramList)
  {
    if (paramList == null)
      return;
    if (paramBillingResult.getResponseCode() != 0)
      return;
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      final Purchase localPurchase = (Purchase)localIterator.next();
      // State 1 is PURCHASED; pending purchases are skipped until they complete.
      if (localPurchase.getPurchaseState() != 1)
        continue;
      // An unacknowledged purchase is counted only inside the callback after acknowledgement
      // succeeds, while an acknowledged one is counted at once.
      if (!localPurchase.isAcknowledged())
      {
        AcknowledgePurchaseParams localParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(localPurchase.getPurchaseToken()).build();
        this.billingClient.acknowledgePurchase(localParams, new AcknowledgePurchaseResponseListener()
        {
          @Override
          public void onAcknowledgePurchaseResponse(BillingResult paramAnonymousBillingResult)
          {
            if (paramAnonymousBillingResult.getResponseCode() != 0)
              return;
            // Only the first SKU of the purchase is compared.
            if (((String)localPurchase.getSkus().get(0)).equals("001_noads"))
              NoAdsBilling.this.noAds = true;
            NoAdsBilling.this.saveNoAdsState();
          }
        });
        continue;
      }
      if (((String)localPurchase.getSkus().get(0)).equals("001_noads"))
        this.noAds = true;
      // noAds is only ever set to true in this class, so saving here can store true but never
      // clear it.
      saveNoAdsState();
    }
  }

  /**
   * Called once per purchases response, after billingReady is set and the state is saved.
   */
  public abstract void onNoAdsUpdated();

  public void onResume()
  {
    if (this.billingReady)
      querySkuDetails();
  }

  /**
   * Nothing is held between resumes: each query chain finishes on its own and the connection
   * stays open until endConnection.
   */
  public void onPause()
  {
  }

  public void queryPurchases()
  {
    this.billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener()
    {
      @Override
      public void onQueryPurchasesResponse(BillingResult paramAnonymousBillingResult, List paramAnonymousList)
      {
        int i = 0;
        while (true)
        {
          if (i >= paramAnonymousList.size())
          {
            NoAdsBilling.this.billingReady = true;
            NoAdsBilling.this.saveNoAdsState();
            NoAdsBilling.this.onNoAdsUpdated();
            return;
          }
          for (int j = 0; j < ((Purchase)paramAnonymousList.get(i)).getSkus().size(); j++)
          {
            if (!((String)((Purchase)paramAnonymousList.get(i)).getSkus().get(j)).equals("001_noads"))
              continue;
            NoAdsBilling.this.purchaseToken = ((Purchase)paramAnonymousList.get(i)).getPurchaseToken();
            // The whole list is passed on with the same result; onPurchasesUpdated checks the
            // response code that this callback does not.
            NoAdsBilling.this.onPurchasesUpdated(paramAnonymousBillingResult, paramAnonymousList);
          }
          i++;
        }
      }
    });
  }

  public void startConnection()
  {
    // setListener(this) routes results of launchBillingFlow to onPurchasesUpdated; the library
    // requires enablePendingPurchases before build.
    this.billingClient = BillingClient.newBuilder(this.context).enablePendingPurchases().setListener(this).build();
    this.billingReady = false;
    this.billingClient.startConnection(new BillingClientStateListener()
    {
      @Override
      public void onBillingSetupFinished(BillingResult paramAnonymousBillingResult)
      {
        // The chain starts on any setup result; the response code is not inspected.
        NoAdsBilling.this.querySkuDetails();
      }

      @Override
      public void onBillingServiceDisconnected()
      {
      }
    });
  }

  /**
   * Null until a details response containing the product arrives.
   */
  public String getPrice()
  {
    return this.price;
  }

  public SkuDetails getNoAdsDetails() {
      return this.noAdsDetails;
  }

  public boolean isNoAds()
  {
    return this.noAds;
  }

  public void endConnection()
  {
    if (this.billingClient != null)
      this.billingClient.endConnection();
  }

  public void onBillingReady()
  {
  }

  /**
   * The stored context must be an Activity, since it is cast here, and startConnection must have
   * run so that billingClient exists. The outcome arrives later through onPurchasesUpdated.
   */
  public void purchaseNoAds(SkuDetails skuDetails)
  {
    BillingFlowParams localParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
    billingClient.launchBillingFlow((Activity)context, localParams).getResponseCode();
  }
}
