/*
 * Boolean model attribute, default true, that calls setRowsDirty on the EsSelectedUnis table after
 * each value it stores.
 */
package no.dravivio.bs.esc.v2;

import no.dravivio.im.common.wfm.oldimpl.ModelAttribute;

public class ServicePreservationAtt extends ModelAttribute {

  public ServicePreservationAtt(String name) {
    super(name, "CREATE_ES_BASIC", Boolean.TRUE);
  }

  public void setValue(Object data) {
    super.setValue(data);
    UNISelectionTableImpl unis = (UNISelectionTableImpl) getModel().getAttribute("EsSelectedUnis");
    unis.setRowsDirty();
  }
}
