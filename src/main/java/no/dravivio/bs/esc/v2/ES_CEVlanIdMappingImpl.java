/*
 * Builds and validates a per-UNI table that maps CE-VLAN ID ranges to EVC service IDs. loadTable
 * reads the selected UNI's default-mapping settings and rows from the management server and writes
 * the settings into the model. Each row passes through a StoreForUNI closure into uniDataMap, so
 * later calls and validation work from that cache. validate gathers the selected UNIs, loads the
 * current one if needed, then runs validatePerUNI on each cached UNI that is still selected.
 * validatePerUNI checks the default mapping, that some mapping exists, relay IDs, duplicate
 * starts, bundling rules, and finally range order, bounds and overlap.
 */
package no.dravivio.bs.esc.v2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import no.dravivio.bs.esc.ESAttribute;
import no.dravivio.bs.esc.ESCEngine;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.val.AxxAttributeListEnum;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.im.common.wfm.oldimpl.Committable;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.TableRef;

import org.apache.commons.collections.Closure;

public class ES_CEVlanIdMappingImpl extends UNIContextTable implements ESAttribute {

  private static final String ATTS_ID = "Id";
  private static final String ATTS_FROM = "FromCeVlanId";
  private static final String ATTS_TO = "ToCeVlanId";
  private static final String ATTS_SID = "ServiceId";
  private static final String ATTS_RELAY_ID = "RelayCeVlanId";
  private static final String ATTS_RELAY_ENABEL = "RelayCeVlanEnable";
  private static final String NE_ATTS_CEVLAN_SETTINGS = "CeVlanIdToEVCSettings";
  private static final String NE_ATTS_CEVLAN_TABLE = "CeVlanIdToEVC";

  /**
   * The same array names the columns requested from the device table and the columns reported to
   * callers. The ATTS_ID column supplies the key under which StoreForUNI caches each row.
   */
  public static final String[] columns = new String[]{ATTS_ID, ATTS_FROM, ATTS_TO,
                                                      ATTS_SID, ATTS_RELAY_ID, ATTS_RELAY_ENABEL};

  public ES_CEVlanIdMappingImpl(String name, String act) {
    super(name, act);
  }

  protected String getRowClassname() {
    return "no.dravivio.im.bs.esc.ESUNICEVLAN";
  }

  public List<String> getAllColumnNames() {
    return Arrays.asList(columns);
  }

  public String getLabel() {
    return "UNI CE-VLAN ID to EVC mapping";
  }

  /**
   * Returns the rows for the UNI currently selected. The first call for a UNI reads its
   * default-mapping settings into the model and all its rows, caching each row in uniDataMap as
   * it is read. Later calls replay that cache. If the selection is not a MOID, the iterator is
   * empty.
   */
  protected AxxIterator loadTable() {
    getModel().set("EsUniCeVlanStatusReady", Boolean.TRUE);
    AxxIterator it = EmptyIterator.getInstance();
    Object currentSelection = getCurrentSelectedUNI();
    if (currentSelection instanceof MOID) {
      MOID selectedUNI = (MOID) currentSelection;
      Map<MOID, AttributeList> uniRows = uniDataMap.get(selectedUNI);
      if (uniRows == null) {
        try {
          // An empty map is registered before the device is read, so later calls take the cached
          // branch. The map fills as rows pass through StoreForUNI; a failed read removes it.
          uniDataMap.put(selectedUNI, new HashMap());
          AttRef cevlan_settings = (AttRef) getManagementServer().getAttribute(selectedUNI, NE_ATTS_CEVLAN_SETTINGS);
          String[] defAtts = {"UseDefaultMapping", "DefaultServiceId"};
          AttributeList atts = getManagementServer().getAttributes(cevlan_settings.getMoid(), defAtts);
          Boolean use = (Boolean) atts.getValue(defAtts[0]);
          AxxEnum def = (AxxEnum) atts.getValue(defAtts[1]);
          // Both editability flags are computed from the bundling value already in the model,
          // before the device values below are written into it.
          Boolean isDefEditable = resolveCEVLANEditable();
          Boolean isTblEditable = resolveCEVLANTableEditable();
          def.getConstraint().addValue(9999, "(this service)", "");
          AxxEnum bundling = (AxxEnum) getModel().getAttribute("EsUniServiceMultiplexingBundling").getValue();
          // For bundling value 2, which validatePerUNI reports as all-to-one bundling, the default
          // mapping is forced on and pointed at "(this service)", whatever the device holds.
          if (bundling != null && bundling.value() == 2) {
            use = Boolean.TRUE;
            def.setValue(9999);
          }
          getModel().set("EsUniDefaultCeVlansEditable", isDefEditable);
          getModel().set("EsUniCeVlansEditable", isTblEditable);
          getModel().set("EsUniDefaultCeVlansEnabled", use);
          getModel().set("EsUniDefaultCeVlansServiceId", def);

          TableRef tr = (TableRef) getManagementServer().getAttribute(cevlan_settings.getMoid(), NE_ATTS_CEVLAN_TABLE);
          AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy.createInstance(tr.getMoid(), getManagementServer());

          AxxIterator tableIt = table.getRowIterator(columns);
          // The wrapper runs StoreForUNI on each row as it is iterated, so draining it fills the
          // cache.
          it = new AxxIteratorWrapper(tableIt, new StoreForUNI(selectedUNI));
          ArrayList rows = new ArrayList();
          while (it.hasNext()) rows.addAll(Arrays.asList(it.next_n(25)));
          it = new AxxIteratorWrapper(rows);
        }
        catch (Exception e) {
          // Removing the entry makes the next call read the device again instead of replaying a
          // partial cache.
          uniDataMap.remove(selectedUNI);
          throw new RuntimeException("Could not CeVlanIdToEVC table", e);
        }
      }
      else {
        // Cached rows come back in HashMap order, not in the order the device returned them.
        it = new AxxIteratorWrapper(uniRows.values());
      }
    }
    return it;
  }

  /**
   * Returns false when the current UNI's row in the EsSelectedUnis add map shows a non-zero
   * NoOfConfiguredEVCs, or when bundling is any of 0, 1, 2 or 3. It returns true only when there
   * are no configured EVCs and bundling is null or some other value. For example, bundling 1 gives
   * false.
   */
  private Boolean resolveCEVLANEditable() {
    Object currentSelection = getModel().getValue("EsCurrentUNI");
    if (currentSelection instanceof MOID) {

      UNISelectionTableImpl table = (UNISelectionTableImpl) getModel().getAttribute("EsSelectedUnis");
      AttributeList currentRow = (AttributeList) table.getAddMap().get(currentSelection);
      if (currentRow != null) {
        Integer numberOfEVCs = (Integer) currentRow.getValue("NoOfConfiguredEVCs");
        if (numberOfEVCs != null && numberOfEVCs.intValue() != 0) {
          return Boolean.FALSE;
        }
      }
    }
    AxxEnum bundling = (AxxEnum) getModel().getAttribute("EsUniServiceMultiplexingBundling").getValue();
    if (bundling != null &&
        (bundling.value() == 0 ||
         bundling.value() == 3 ||
         bundling.value() == 1 ||
         bundling.value() == 2)) {
      return Boolean.FALSE;
    }
    return Boolean.TRUE;
  }

  /**
   * The row table stays editable unless bundling is 2, where validatePerUNI allows only the
   * default mapping.
   */
  private Boolean resolveCEVLANTableEditable() {
    AxxEnum bundling = (AxxEnum) getModel().getAttribute("EsUniServiceMultiplexingBundling").getValue();
    if (bundling != null && bundling.value() == 2) {
      return Boolean.FALSE;
    }
    return Boolean.TRUE;
  }

  /**
   * Stores each row in the current UNI's map under its Id, so a repeated Id replaces the earlier
   * row. If the map was removed, a new one is created.
   */
  class StoreForUNI implements Closure {
    MOID mapKey = null;

    public StoreForUNI(MOID key) {
      mapKey = key;
    }

    public void execute(Object data) {
      Map<MOID, AttributeList> allRows = uniDataMap.get(mapKey);
      if (allRows == null) {
        allRows = new HashMap();
        uniDataMap.put(mapKey, allRows);
      }
      AttributeList rowData = (AttributeList) data;
      MOID rowKey = (MOID) rowData.getValue(ATTS_ID);
      allRows.put(rowKey, rowData);
    }
  }

  /**
   * Validates every cached UNI that is still selected and stops at the first error. The message,
   * or null, goes to EsUniCeVlansError. Any exception is logged and the result is false.
   */
  public boolean validate() {
      
    try {
      ArrayList<MOID> selected_unis = new ArrayList<MOID>();
      AxxIterator selected_iter = (AxxIterator) getModel().getValue("EsSelectedUnis");  
      while (selected_iter.hasNext()) {
        Object[] next_n = selected_iter.next_n(25);
        for (int i = 0; i < next_n.length; i++) {
         AttributeList next = (AttributeList) next_n[i];
         // The UNI attribute's label holds an AttributeList whose Id value is the UNI's MOID, and
         // that MOID is the key used in uniDataMap.
         AxxAttributeListEnum uniAtt = (AxxAttributeListEnum) next.getValue("UNI");
         AttributeList uniData = (AttributeList) uniAtt.getLabel();
         MOID m = (MOID) uniData.getValue("Id");
         selected_unis.add(m);
        }
      }
      
      String err_msg = null;
      String uni_id = null;
      // Loading the table reads the current UNI's rows into uniDataMap if they are not cached yet.
      AxxIterator load_iter = loadTable();
      while (load_iter.hasNext()) load_iter.next_n(25);
      
      // The loop ends at the first error. Cached UNIs that are no longer selected are skipped, so
      // their stale rows never fail validation.
      for (Iterator<MOID> iter = uniDataMap.keySet().iterator(); iter.hasNext() && err_msg == null;) {
        MOID key = iter.next();
        Map<MOID, AttributeList> next_uni_ce_vlan = uniDataMap.get(key);
        if (selected_unis.contains(key)) {
          err_msg = validatePerUNI(key, next_uni_ce_vlan);
        }
        if (err_msg != null) {
          uni_id = Committable.prettyPrint(key);
          err_msg = "CE-VLAN ID to EVC mapping validation failed for "+ uni_id +"\n  - " + err_msg;
        }
      }      
      // Setting null clears any message left by an earlier failed validation.
      getModel().set("EsUniCeVlansError", err_msg);      
      return err_msg == null;
    }
    catch (Exception e) {
      log.error("Validation failed", e);
      return false;
    }
  }

  /**
   * Returns the first error message for one UNI, or null when all checks pass. The default-mapping
   * values are read per UNI from UNIContextAttributeImpl, not from the current model values. Some
   * later checks run only while no earlier error exists, while others can overwrite an earlier
   * message.
   */
  private String validatePerUNI(MOID uniMoid, Map<MOID, AttributeList> next_uni_ce_vlan) {
    
    String err_msg = null;

    Boolean def_editable = (Boolean) ((UNIContextAttributeImpl) getModel().getAttribute("EsUniDefaultCeVlansEditable")).getValue(uniMoid);
    // The default service ID check applies only when the default mapping is editable. A service
    // value of 0 is the one the message calls "do not use".
    if (def_editable) {
      Boolean def_enabled = (Boolean) ((UNIContextAttributeImpl) getModel().getAttribute("EsUniDefaultCeVlansEnabled")).getValue(uniMoid);
      AxxEnum def_service = (AxxEnum) ((UNIContextAttributeImpl) getModel().getAttribute("EsUniDefaultCeVlansServiceId")).getValue(uniMoid);
      if (def_enabled) {
        if (def_service.value() == 0) {
          err_msg = "If Default CE Vlan Mapping is enabled, Default Service ID can not be \"do not use\".";
        }
      }
    }

    // A mapping counts as existing only if some row carries its service ID as an AxxEnum. Rows
    // with an AxxInteger or null service ID do not count.
    boolean mapping_exists = false;
    if (next_uni_ce_vlan.size() != 0) {
      Iterator<AttributeList> rows = next_uni_ce_vlan.values().iterator();
      while (rows.hasNext() && !mapping_exists) {
        AttributeList next_row = rows.next();
        Object sid_enum = next_row.getValue(ATTS_SID);
        if (sid_enum != null && sid_enum instanceof AxxEnum) {
          mapping_exists = true;
        }
      }
    }
    if (!mapping_exists) {
      Boolean def_enabled = (Boolean) ((UNIContextAttributeImpl) getModel().getAttribute("EsUniDefaultCeVlansEnabled")).getValue(uniMoid);
      AxxEnum def_service = (AxxEnum) ((UNIContextAttributeImpl) getModel().getAttribute("EsUniDefaultCeVlansServiceId")).getValue(uniMoid);
      // Without any mapped row, the UNI passes only if the default mapping is enabled and points
      // to 9999, "(this service)".
      if (!def_enabled || def_service.value() != 9999) {
        err_msg = "CE-VLAN ID to EVC mapping must be configured!";
      }
    }
    // sorted_by_from orders every accepted row by its start, for the range checks at the end.
    // new_rows holds only rows whose service ID is -1, meaning neither AxxInteger nor AxxEnum, and
    // the bundling checks use these.
    TreeMap<Integer, int[]> sorted_by_from = new TreeMap();
    TreeMap<Integer, int[]> new_rows = new TreeMap();
    Iterator<AttributeList> rows = next_uni_ce_vlan.values().iterator();
    while (rows.hasNext() && err_msg == null) {
      AttributeList next_row = rows.next();

      int from = ((AxxInteger) next_row.getValue(ATTS_FROM)).value();
      int to = ((AxxInteger) next_row.getValue(ATTS_TO)).value();
      int relayID = ((AxxInteger) next_row.getValue(ATTS_RELAY_ID)).value();

      int sid = -1;
      Object sid_enum = next_row.getValue(ATTS_SID);
      if (sid_enum != null) {
        if (sid_enum instanceof AxxInteger) {
          sid = ((AxxInteger) sid_enum).value();
        }
        else if (sid_enum instanceof AxxEnum) {
          sid = ((AxxEnum) sid_enum).value();
        }
      }

      Object key = new Integer(from);
      int[] existing = sorted_by_from.get(key);
      // The relay ID is checked before the duplicate-start test. For example, rows (From 10, To
      // 20) and (From 10, To 15) give "Intersecting ranges" on the second row, because its start
      // is already a key.
      if(relayID >= ESCEngine.C_VLAN_MIN && relayID <=ESCEngine.C_VLAN_MAX){                 
      if (existing == null) {
        sorted_by_from.put(new Integer(from), new int[]{from, to});
        if (sid == -1) {
          new_rows.put(new Integer(from), new int[]{from, to});
        }
      }
      else {
        String r1 = "(From:" + existing[0] + ", To:" + existing[1] + ")";
        String r2 = "(From:" + from + ", To:" + to + ")";
        err_msg = "Intersecting ranges: Range " + r1 + " and Range " + r2 + "";
      }
      }
      else {
        err_msg = "Range (Relay CE-VLAN ID:" + relayID +
                  ") is invalid. Values outside the legal range " +            
                  ESCEngine.C_VLAN_MIN + 
                  ".." +                  
                  ESCEngine.C_VLAN_MAX;
      }
    }

    if (err_msg == null) {
      AxxEnum bndl = (AxxEnum) ((UNIContextAttributeImpl) getModel().getAttribute("EsUniServiceMultiplexingBundling")).getValue(uniMoid);
      // For bundling 0 or 3, at most one new row is allowed and it must cover a single ID: (5,5)
      // passes, while (5,6) or two new rows fail. For bundling 2, no new rows are allowed. For
      // bundling 1, an enabled default may point only to 9999 or 0.
      if (bndl != null) {
        if (bndl.value() == 0 ||
            bndl.value() == 3) {
          int[][] new_values = new int[0][0];
          new_values = new_rows.values().toArray(new_values);
          if (new_values.length > 1) {
            err_msg = "One-to-one bundling. Only one CE-VLAN ID can be mapped to this service.";
          }
          else if (new_values.length == 1) {
            if (new_values[0][0] != new_values[0][1]) {
               err_msg = "One-to-one bundling. Only one CE-VLAN ID can be mapped to this service.";
            }
          }
        }
        if (bndl.value() == 2) {
          int[][] new_values = new int[0][0];
          new_values = new_rows.values().toArray(new_values);
          if (new_values.length > 0) {
            err_msg = "All-to-one bundling. Only allowed to specify default mapping.";
          }
        }
        if (bndl.value() == 1) {
          Boolean def_enabled = (Boolean) ((UNIContextAttributeImpl) getModel().getAttribute("EsUniDefaultCeVlansEnabled")).getValue(uniMoid);
          AxxEnum def_service = (AxxEnum) ((UNIContextAttributeImpl) getModel().getAttribute("EsUniDefaultCeVlansServiceId")).getValue(uniMoid);
          if (def_enabled && def_service.value() != 9999 && def_service.value() != 0) {
            err_msg = "No service multiplexing/bundling. Not allowed to configure default mapping to another service.";
          }
        }
      }
    }


    // The ranges are walked in ascending start order, and each is checked for start ≤ end, for
    // bounds and for overlap with the next range. For example, (10,20) followed by (20,30) fails
    // because the next start, 20, is ≤ 20.
    if (err_msg == null) {
      int[][] sorted_values = new int[0][0];
      sorted_values = sorted_by_from.values().toArray(sorted_values);
      for (int i = 0; i < sorted_values.length && err_msg == null; i++) {

        String range = "(From:" + sorted_values[i][0] + ", To:" + sorted_values[i][1] + ")";

        if (sorted_values[i][0] > sorted_values[i][1]) {
          err_msg = "Range " + range + " is invalid. Range start must be less or equal to range end";
        }
        
        if (err_msg == null &&
            (sorted_values[i][0] < ESCEngine.C_VLAN_MIN ||
             sorted_values[i][1] < ESCEngine.C_VLAN_MIN ||
             sorted_values[i][0] > ESCEngine.C_VLAN_MAX ||
             sorted_values[i][1] > ESCEngine.C_VLAN_MAX)) {
            err_msg = "Range " + range + " is invalid. Values outside the legal range ";
            err_msg += "1..4094";
        }

        if (err_msg == null && sorted_values.length > (i + 1)) {
          int next_start = sorted_values[i + 1][0];
          if (next_start <= sorted_values[i][1]) {
            String r2 = "(From:" + sorted_values[i + 1][0] + ", To:" + sorted_values[i + 1][1] + ")";
            err_msg = "Intersecting ranges: Range " + range + " and Range " + r2 + "";
          }
        }
      }
    }

    return err_msg;
  }
}
