package no.dravivio.bs.esc.v2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.dravivio.bs.esc.UNISelectionTable;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.val.AxxAttributeListEnum;
import no.dravivio.im.common.wfm.TableView;
import no.dravivio.im.common.wfm.oldimpl.ModelAttribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * The UNIs of a new Ethernet service, one row each, keyed by the row's Id. A row's UNI is an
 * AxxAttributeListEnum whose label holds the UNI's Id and PortType. The columns read from the
 * UNI's MO are read when the row is set, and again after setRowsDirty().
 */
public class UNISelectionTableImpl extends ModelAttribute implements UNISelectionTable, TableView
{
  private static final String[] columns = {"Id", "UNI", "TargetRateLimitation", "CosProfile", "NoOfConfiguredEVCs", "UsedIngressCir"};
  private static final String[] NE_COLUMNS = {"NoOfConfiguredEVCs", "UsedIngressCir"};

  private Map addMap = new LinkedHashMap();
  private boolean rowsDirty = false;

  public UNISelectionTableImpl(String name, String act)
  {
    super(name, act, null);
  }

  public List<String> getAllColumnNames()
  {
    return Arrays.asList(columns);
  }

  public String getLabel()
  {
    return "Selected UNIs";
  }

  public Map getAddMap()
  {
    if (rowsDirty)
    {
      rowsDirty = false;
      for (Iterator i = addMap.values().iterator(); i.hasNext();)
      {
        readNEColumns((AttributeList) i.next());
      }
    }
    return addMap;
  }

  public void setRowsDirty()
  {
    rowsDirty = true;
  }

  public Object getValue()
  {
    return new AxxIteratorWrapper(getAddMap().values());
  }

  /**
   * Adds the row, or replaces the one with the same Id. The row's UNI takes its bundling from the
   * UNI's MO.
   */
  public void setValue(Object data)
  {
    AttributeList row = (AttributeList) data;
    readNEColumns(row);
    addMap.put(row.getValue("Id"), row);
    MOID uni = uniOf(row);
    if (uni != null)
    {
      ((UNIContextAttributeImpl) getModel().getAttribute("EsUniServiceMultiplexingBundling"))
          .setValue(uni, getManagementServer().getAttribute(uni, "UniBundling"));
    }
  }

  static MOID uniOf(AttributeList row)
  {
    AxxAttributeListEnum uni = (AxxAttributeListEnum) row.getValue("UNI");
    return uni == null ? null : (MOID) ((AttributeList) uni.getLabel()).getValue("Id");
  }

  /**
   * The UNI of the row with that Id, or null.
   */
  public MOID getUNI(Object rowId)
  {
    AttributeList row = (AttributeList) getAddMap().get(rowId);
    return row == null ? null : uniOf(row);
  }

  private void readNEColumns(AttributeList row)
  {
    MOID uni = uniOf(row);
    if (uni != null)
    {
      AttributeList facts = getManagementServer().getAttributes(uni, NE_COLUMNS);
      for (int i = 0; i < NE_COLUMNS.length; i++)
      {
        row.set(NE_COLUMNS[i], facts.getValue(NE_COLUMNS[i]));
      }
    }
  }

  public boolean validateForUNI()
  {
    Set unis = new HashSet();
    for (Iterator i = getAddMap().values().iterator(); i.hasNext();)
    {
      MOID uni = uniOf((AttributeList) i.next());
      if (uni == null || !unis.add(uni))
        return false;
    }
    return true;
  }

  public boolean validateForBWP()
  {
    for (Iterator i = getAddMap().values().iterator(); i.hasNext();)
    {
      AttributeList row = (AttributeList) i.next();
      if (row.getValue("TargetRateLimitation") == null || row.getValue("CosProfile") == null)
        return false;
    }
    return true;
  }
}
