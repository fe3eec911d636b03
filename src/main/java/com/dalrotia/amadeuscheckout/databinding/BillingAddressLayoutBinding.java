/*
 * Declares the billing address binding's public side: the six views it holds, the bound
 * AddressData, and factories that inflate or bind the layout through DataBindingUtil's default
 * component. BillingAddressLayoutBindingImpl fills the views and implements setViewmodel.
 */
package com.dalrotia.amadeuscheckout.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalrotia.amadeuscheckout.R;
import com.dalrotia.amadeuscheckout.datamodel.AddressData;
import com.dalrotia.amadeuscheckout.util.TextBoundView;

/**
 * Holds the views of the billing address layout and the address bound to them.
 */
public abstract class BillingAddressLayoutBinding extends ViewDataBinding {
  public final TextBoundView addressLine1Field;

  public final TextBoundView addressLine2Field;

  public final LinearLayout billingAddressForm;

  public final TextBoundView cityField;

  public final TextBoundView countryField;

  public final TextBoundView zipCodeField;

  /**
   * Set by the subclass's setViewmodel; getViewmodel returns it as is, so it is null until then.
   */
  protected AddressData mViewmodel;

  protected BillingAddressLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextBoundView addressLine1Field, TextBoundView addressLine2Field,
      LinearLayout billingAddressForm, TextBoundView cityField, TextBoundView countryField,
      TextBoundView zipCodeField) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addressLine1Field = addressLine1Field;
    this.addressLine2Field = addressLine2Field;
    this.billingAddressForm = billingAddressForm;
    this.cityField = cityField;
    this.countryField = countryField;
    this.zipCodeField = zipCodeField;
  }

  public abstract void setViewmodel(AddressData viewmodel);

  public AddressData getViewmodel() {
    return mViewmodel;
  }

  public static BillingAddressLayoutBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Inflation goes through DataBinderMapperImpl, so the result is a
    // BillingAddressLayoutBindingImpl for this layout.
    return ViewDataBinding.<BillingAddressLayoutBinding>inflateInternal(inflater, R.layout.billing_address_layout, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static BillingAddressLayoutBinding bind(View view) {
    // The mapper throws unless the view's tag is this layout's root tag, so the view passed must
    // be the layout's root.
    return (BillingAddressLayoutBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.billing_address_layout);
  }
}
