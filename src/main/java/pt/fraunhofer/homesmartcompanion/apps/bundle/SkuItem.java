/*
 * Base for purchasable SKUs. Subclasses supply the sku string and the app and feature ids it
 * unlocks, while this class holds store details applied from SkuDetails. Equality and hashing use
 * only the sku string, so it acts as the key in sets. Parcelling carries only name, title, token
 * and receipt.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.store.billing.util.SkuDetails;

public abstract class SkuItem implements Parcelable {

    private String receipt;
    private String token;

    protected String name;
    protected String title;

    abstract public List<Integer> getFeatureIds();

    abstract public List<Integer> getAppIds();

    abstract public String getSku();

    /**
     * Determine by the number of appIds.
     */
    public boolean isBundle() {
        // Example: two or more app ids make a bundle; one or none do not.
        return getAppIds().size() > 1;
    }

    /**
     * Default is an empty list, override for bundle skus
     */
    public List<SkuItem> getChildren() {
        return Collections.emptyList();
    }

    /**
     * Name will initially be derived from sku postfix
     * @return human readable sku name
     */
    public String getName() {
        if(name != null) {
            return name;
        }
        // Used until applyDetails sets a name. Example: sku "a.b.basic" splits into three parts,
        // and the last one, "basic", is returned.
        String [] parts = getSku().split("\\.");
        if(parts.length > 0 ) {
            return parts[parts.length-1];
        }
        return getSku();
    }

    public String getTitle() {
        return title;
    }

    public boolean isAvailable() {
        return true;
    }


    public String getToken() {
        return token;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String r) {
        receipt = r;
    }

    public boolean hasToken() {
        return getToken() != null;
    }

    public void applyDetails(SkuDetails details) {
        name = stripSuffix(details.getName());
        title = details.getTitle();
        token = details.getToken();
    }


    /**
     * Cuts at the first '(' and keeps any space before it, so "Basic (Plan)" becomes "Basic ".
     */
    private static String stripSuffix(String productName) {
        if(!productName.contains("(")) {
            // no suffix
            return productName;
        }
        // parentheses found, strip suffix
        return productName.substring(0, productName.indexOf('('));
    }


    @Override
    public String toString() {
        return "["+getSku() +":"+getName()+"]";
    }

    @Override
    public boolean equals(Object obj){

        if(obj == null){
            return false;
        }

        if(!(obj instanceof SkuItem)){
            return false;
        }
        if (obj == this) {
            return true;
        }
        try {
            // Two distinct instances are equal when their sku strings match; an exception from
            // getSku, such as a null sku, yields false.
            return getSku().equals(((SkuItem) obj).getSku());
        } catch(Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Consistent with equals because both use only the sku string.
        return this.getSku().hashCode();
    }

    public SkuItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.token);
        dest.writeString(this.receipt);
    }

    protected SkuItem(Parcel in) {
        this.name = in.readString();
        this.title = in.readString();
        this.token = in.readString();
        this.receipt = in.readString();
    }

}
