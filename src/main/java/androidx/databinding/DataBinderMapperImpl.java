/*
 * Turns a layout id and the root view's tag into the matching binding class, and maps tags and
 * variable ids back to layout ids and names.
 */
package androidx.databinding;

import android.view.View;

import com.dalrotia.amadeuscheckout.R;
import com.dalrotia.amadeuscheckout.databinding.BillingAddressLayoutBindingImpl;
import com.dalrotia.amadeuscheckout.databinding.FragmentCreditCardFormBindingImpl;

/**
 * The mapper DataBindingUtil loads by this name: it gives each bound layout its binding class,
 * found by the layout id and the root's "layout/NAME_0" tag.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    Object tag = view.getTag();
    // A root inflated without its layout tag cannot be matched, so binding fails here rather than
    // later.
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    // Both the id and the tag must agree; an id paired with the other layout's tag falls through
    // to the final throw.
    if (layoutId == R.layout.fragment_credit_card_form && "layout/fragment_credit_card_form_0".equals(tag)) {
      return new FragmentCreditCardFormBindingImpl(component, view);
    }
    if (layoutId == R.layout.billing_address_layout && "layout/billing_address_layout_0".equals(tag)) {
      return new BillingAddressLayoutBindingImpl(component, view);
    }
    throw new IllegalArgumentException("The tag for layout " + layoutId + " is invalid. Received: " + tag);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if ("layout/fragment_credit_card_form_0".equals(tag)) {
      return R.layout.fragment_credit_card_form;
    }
    if ("layout/billing_address_layout_0".equals(tag)) {
      return R.layout.billing_address_layout;
    }
    // Zero means the tag names neither of the two layouts.
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Id 1 gives "viewmodel", 0 gives "_all", and any other id gives null.
    return id == com.dalrotia.amadeuscheckout.BR.viewmodel ? "viewmodel" : id == 0 ? "_all" : null;
  }
}
