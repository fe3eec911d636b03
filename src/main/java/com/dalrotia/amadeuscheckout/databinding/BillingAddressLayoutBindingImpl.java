/*
 * Binds one AddressData to the billing address views in both directions. setViewmodel marks bit
 * 0x1 and schedules a rebind; executeBindings then copies line1, line2, zip code, city and display
 * country into the fields, and on a full rebind also attaches a text watcher per field whose
 * listener reads the field back through DataBindingKt.getModelValue and calls the matching setter.
 * The dirty flags are read and cleared under the object's lock, so a change marked during a bind
 * waits for the next one.
 */
package com.dalrotia.amadeuscheckout.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dalrotia.amadeuscheckout.BR;
import com.dalrotia.amadeuscheckout.datamodel.AddressData;
import com.dalrotia.amadeuscheckout.util.DataBindingKt;
import com.dalrotia.amadeuscheckout.util.TextBoundView;

/**
 * Pushes the address strings into the five fields and writes user edits back; the country field
 * shows and edits displayCountry, the code itself is set by the country selector.
 */
public class BillingAddressLayoutBindingImpl extends BillingAddressLayoutBinding  {

    /**
     * Each listener drops the edit when no viewmodel is set, so typing before setViewmodel changes
     * nothing in the model.
     */
    private final InverseBindingListener addressLine1FieldandroidTextAttrChanged = () -> {
        String value = DataBindingKt.getModelValue(addressLine1Field);
        if (mViewmodel != null) mViewmodel.setLine1(value);
    };
    private final InverseBindingListener addressLine2FieldandroidTextAttrChanged = () -> {
        String value = DataBindingKt.getModelValue(addressLine2Field);
        if (mViewmodel != null) mViewmodel.setLine2(value);
    };
    private final InverseBindingListener zipCodeFieldandroidTextAttrChanged = () -> {
        String value = DataBindingKt.getModelValue(zipCodeField);
        if (mViewmodel != null) mViewmodel.setZipCode(value);
    };
    private final InverseBindingListener cityFieldandroidTextAttrChanged = () -> {
        String value = DataBindingKt.getModelValue(cityField);
        if (mViewmodel != null) mViewmodel.setCity(value);
    };
    private final InverseBindingListener countryFieldandroidTextAttrChanged = () -> {
        String value = DataBindingKt.getModelValue(countryField);
        if (mViewmodel != null) mViewmodel.setDisplayCountry(value);
    };

    /**
     * Bit 0x1: the viewmodel changed. Bit 0x2: full rebind, which also attaches the text watchers.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public BillingAddressLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings collects the layout's six tagged views into an array indexed by their
        // binding tag.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, null));
    }

    private BillingAddressLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 0 is the form container, 1 and 2 the address lines, 3 zip, 4 city, 5 country; the
        // parameter order differs, so each index must stay paired with its parameter.
        super(bindingComponent, root, 0
            , (TextBoundView) bindings[1]
            , (TextBoundView) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            , (TextBoundView) bindings[4]
            , (TextBoundView) bindings[5]
            , (TextBoundView) bindings[3]
            );
        // The tags used to find the views are cleared, and setRootTag stores this binding on the
        // root.
        this.addressLine1Field.setTag(null);
        this.addressLine2Field.setTag(null);
        this.billingAddressForm.setTag(null);
        this.cityField.setTag(null);
        this.countryField.setTag(null);
        this.zipCodeField.setTag(null);
        setRootTag(root);
        // Replaces the initial all-ones flags with only bit 0x2, so the first bind both pushes
        // values and attaches the watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Any other id is declined with false; a value that is not an AddressData makes the cast
        // throw.
        if (BR.viewmodel == variableId) {
            setViewmodel((AddressData) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewmodel(AddressData Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Example: a second setViewmodel after the first bind leaves flags 0x1, so values are
            // pushed again but the watchers are not reattached.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked (local field count 0), so no field change asks for a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AddressData viewmodel = mViewmodel;
        // Either bit pushes the values; with no viewmodel every field is given null.
        if ((dirtyFlags & 0x3L) != 0) {
            DataBindingKt.setViewValue(this.addressLine1Field, viewmodel != null ? viewmodel.getLine1() : null);
            DataBindingKt.setViewValue(this.addressLine2Field, viewmodel != null ? viewmodel.getLine2() : null);
            DataBindingKt.setViewValue(this.zipCodeField, viewmodel != null ? viewmodel.getZipCode() : null);
            DataBindingKt.setViewValue(this.cityField, viewmodel != null ? viewmodel.getCity() : null);
            DataBindingKt.setViewValue(this.countryField, viewmodel != null ? viewmodel.getDisplayCountry() : null);
        }
        // Watchers are attached only on a full rebind; a plain viewmodel change keeps the ones
        // already set.
        if ((dirtyFlags & 0x2L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.addressLine1Field, null, null, null, addressLine1FieldandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.addressLine2Field, null, null, null, addressLine2FieldandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.zipCodeField, null, null, null, zipCodeFieldandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.cityField, null, null, null, cityFieldandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.countryField, null, null, null, countryFieldandroidTextAttrChanged);
        }
    }
}
