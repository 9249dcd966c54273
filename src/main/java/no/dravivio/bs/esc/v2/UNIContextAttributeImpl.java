package no.dravivio.bs.esc.v2;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.im.common.wfm.oldimpl.ModelAttribute;
import no.dravivio.mgt.MOID;

/**
 * One value per UNI: set and read for the UNI of the current EsSelectedUnis row (EsCurrentUNI).
 */
public class UNIContextAttributeImpl extends ModelAttribute
{
  private Map values = new HashMap();

  public UNIContextAttributeImpl(String name, String act)
  {
    super(name, act, null);
  }

  private MOID getCurrentSelectedUNI()
  {
    UNISelectionTableImpl table = (UNISelectionTableImpl) getModel().getAttribute("EsSelectedUnis");
    return table.getUNI(getModel().getValue("EsCurrentUNI"));
  }

  public Object getValue()
  {
    return values.get(getCurrentSelectedUNI());
  }

  public void setValue(Object data)
  {
    values.put(getCurrentSelectedUNI(), data);
  }

  public void setValue(MOID uni, Object data)
  {
    values.put(uni, data);
  }

  /**
   * The value of that UNI.
   */
  public Object getValue(MOID uni)
  {
    return values.get(uni);
  }
}
