package no.dravivio.bs.esc.v2;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.im.common.wfm.TableView;
import no.dravivio.im.common.wfm.oldimpl.ModelAttribute;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * A table with rows per UNI, cached in uniDataMap by UNI MOID. Reading gives the rows of the
 * current UNI; setting edits one of them, or adds one.
 */
public abstract class UNIContextTable extends ModelAttribute implements TableView
{
  protected Map<MOID, Map<MOID, AttributeList>> uniDataMap = new HashMap<MOID, Map<MOID, AttributeList>>();
  private int addedRows = 0;

  public UNIContextTable(String name, String act)
  {
    super(name, act, null);
  }

  protected abstract String getRowClassname();

  protected abstract AxxIterator loadTable();

  /**
   * The UNI of the EsSelectedUnis row named by EsCurrentUNI, or null.
   */
  protected Object getCurrentSelectedUNI()
  {
    UNISelectionTableImpl table = (UNISelectionTableImpl) getModel().getAttribute("EsSelectedUnis");
    return table.getUNI(getModel().getValue("EsCurrentUNI"));
  }

  public Object getValue()
  {
    return loadTable();
  }

  /**
   * Edits the current UNI's row with the Id of the given row, keeping the attributes it does not
   * name, or adds the row with a new Id.
   */
  public void setValue(Object data)
  {
    AttributeList row = (AttributeList) data;
    Object uni = getCurrentSelectedUNI();
    if (uni != null && !uniDataMap.containsKey(uni))
    {
      // Reading all rows fills the cache.
      AxxIterator it = loadTable();
      while (it.hasNext())
        it.next_n(25);
    }
    Map<MOID, AttributeList> rows = uniDataMap.get(uni);
    if (rows == null)
    {
      log.warn("No rows of a selected UNI to set in " + getName());
      return;
    }
    AttributeList current = rows.get(row.getValue("Id"));
    if (current != null)
    {
      for (int i = 0; i < row.size(); i++)
      {
        Attribute att = (Attribute) row.get(i);
        current.set(att.getName(), att.getValue());
      }
    }
    else
    {
      MOID id = new MOID(getRowClassname(), "new." + (++addedRows), getModel().getResourceId());
      row.set("Id", id);
      rows.put(id, row);
    }
  }
}
