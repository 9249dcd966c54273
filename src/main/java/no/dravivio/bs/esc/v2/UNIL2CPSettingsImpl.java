/*
 * Holds a fixed four-row table of layer 2 control protocol ranges for a UNI and checks it. init
 * builds the rows in dataMap, keyed by the string form of each row's Id MOID. editRow, also
 * reached through setValue, overwrites attributes of an existing row by name. Every getValue first
 * compares the model's UniLayer with current_layer and, if the layer has changed, rebuilds each
 * row's Disposition with the enum id for the new layer. validate reads three rows through
 * getValue, runs the start/end check for each range and then the overlap check, and writes any
 * message to the model's UNI_L2CP_SettingsError attribute.
 */
package no.dravivio.bs.esc.v2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import no.dravivio.bs.esc.UNIL2CPSettings;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.wfm.TableView;
import no.dravivio.im.common.wfm.oldimpl.ModelAttribute;
import no.dravivio.im.tech.es.L2CPRangeMacAddress;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

public class UNIL2CPSettingsImpl extends ModelAttribute implements TableView, UNIL2CPSettings
{

  private static final String UNI_DISP_ENUM_L1 = "UNI_L2_CONTROL_PROT_DISP_L1";
  private static final String UNI_DISP_ENUM_L2 = "UNI_L2_CONTROL_PROT_DISP_L1_LINK_OAM";
  private static final String UNI_RANGE_ENUM = "LAYER2_CONTROL_PROTOCOLS";
  private final static String ATTS_ID = "Id";
  private static final String ATTS_USE = "Use";
  private static final String ATTS_RANGE = "Range";
  private static final String ATTS_FROM = "From";
  private static final String ATTS_TO = "To";
  private static final String ATTS_DISP = "Disposition";

  /**
   * Column order given to the table view; getAllColumnNames hands out a list backed by this array.
   */
  private String[] columns = new String[]{ATTS_ID, ATTS_USE, ATTS_RANGE, ATTS_FROM, ATTS_TO, ATTS_DISP};


  /**
   * Rows keyed by the string form of their Id MOID; editRow must build the same string to find a
   * row, and the TreeMap hands rows out in the sort order of those keys.
   */
  private TreeMap<String, AttributeList> dataMap = new TreeMap<String, AttributeList>();

  private ContId contId;
  /**
   * Layer the Disposition enums were last built for; it starts at 2 because init already uses the
   * layer-2 disposition enum.
   */
  private int current_layer = 2;


  public UNIL2CPSettingsImpl(final String name, final String act, final ContId contIdArg)
  {
    super(name, act, null);
    this.contId = contIdArg;
    this.init();
  }

  private void init()
  {
    dataMap.clear();
    // Index 0 is unused because rows 1 to 3 read index i: row 1 covers 0..15, row 2 covers 16..16
    // and row 3 covers 32..47, which pass both checks in validate.
    int[] defaultFrom = new int[]{0, 0, 16, 32};
    int[] defaultTo = new int[]{0, 15, 16, 47};
    for (int i = 1; i <= 3; i++)
    {
      MOID rowId = new MOID("UNIL2CP",
                            "#:" + i, new RID("ESC"));
      AttributeList list = new AttributeList();
      list.add(ATTS_ID, rowId);
      list.add(ATTS_USE, Boolean.TRUE);

      list.add(ATTS_RANGE,
               new AxxEnum(i, UNI_RANGE_ENUM, contId));
      list.add(ATTS_FROM, new L2CPRangeMacAddress(new Integer(defaultFrom[i])));
      list.add(ATTS_TO, new L2CPRangeMacAddress(new Integer(defaultTo[i])));

      list.add(ATTS_DISP,
               new AxxEnum(1, UNI_DISP_ENUM_L2, contId));
      this.dataMap.put(rowId.toString(), list);
    }

    // Row 4 carries only its range number and disposition; Use, From and To are null.
    MOID rowId = new MOID("UNIL2CP",
                          "#:4", new RID("ESC"));
    AttributeList list = new AttributeList();
    list.add(ATTS_ID, rowId);
    list.add(ATTS_USE, null);

    list.add(ATTS_RANGE,
             new AxxEnum(4, UNI_RANGE_ENUM, contId));
    list.add(ATTS_FROM, null);
    list.add(ATTS_TO, null);

    list.add(ATTS_DISP,
             new AxxEnum(1, UNI_DISP_ENUM_L2, contId));
    this.dataMap.put(rowId.toString(), list);
  }

  /** {@inheritDoc} */
  public List<String> getAllColumnNames()
 {
   // Arrays.asList gives a fixed-size view over columns, so callers cannot add or remove names.
   return Arrays.asList(this.columns);
 }

  /** {@inheritDoc} */
  public Map getAddMap()
  {
    // Returns a fresh empty map on each call, so this table offers nothing to add through it.
    return new HashMap();
  }

  /** {@inheritDoc} */
  public Set getDeleteSet()
  {
    return new HashSet();
  }

  /** {@inheritDoc} */
  public Map getEditMap()
  {
    return new HashMap();
  }

  /** {@inheritDoc} */
  public String getLabel()
  {
    return "L2CP settings for EVCs";
  }

  /** {@inheritDoc} */
  @Override
  public Object getValue()
  {
    // The layer adjustment runs before the rows are exposed, so callers see dispositions built for
    // the current UniLayer.
    this.adjustLayerChange();

    return new AxxIteratorWrapper(this.dataMap.values());
  }

  /**
   * Check if Layer is changed since last check
   * If so adjust attributes of all rows
   */
  private void adjustLayerChange()
  {
    // Requires the model to hold an AxxEnum under UniLayer; any other type fails the cast.
    int new_layer = ((AxxEnum) this.getModel().getValue("UniLayer")).value();

    if (this.current_layer != new_layer)
    {
      String eid = (new_layer == 1) ? UNI_DISP_ENUM_L1 : UNI_DISP_ENUM_L2;
      // dispositions not allowed on layer 1 fall back to the default
      int[] illegals = (new_layer == 1) ? new int[]{2, 4}
              : new int[]{};
      // Example: on a switch to layer 1, a row with disposition 4 becomes 1 and a row with 3 keeps
      // 3. Switching back to layer 2 keeps those values and only swaps the enum id.
      int defval = 1;
      Iterator<AttributeList> iter = this.dataMap.values().iterator();
      while (iter.hasNext())
      {
        AttributeList row = iter.next();
        AxxEnum disp = (AxxEnum) row.getValue(ATTS_DISP);

        int disp_val = disp.value();
        for (int i = 0; i < illegals.length; i++)
        {
          if (disp_val == illegals[i])
            disp_val = defval;
        }
        // replace even if value is unchanged, to adjust label
        row.set(ATTS_DISP, new AxxEnum(disp_val, eid, contId));

      }
      // Recorded only after all rows are rebuilt, so later calls at the same layer leave the rows
      // and any user edits alone.
      this.current_layer = new_layer;
    }
  }

  /** {@inheritDoc} */
  @Override
  public void setValue(final Object data)
  {
    // Takes one row; anything but an AttributeList fails the cast.
    AttributeList newList = (AttributeList) data;
    this.editRow(newList);

  }

  /** {@inheritDoc} */
  public void editRow(final AttributeList newRow)
  {
    Attribute id = newRow.getAttribute(ATTS_ID);
    if (id == null)
      throw new RuntimeException("No ID in Attribute List");
    MOID rowId = (MOID) id.getValue();
    if (rowId == null)
      throw new RuntimeException("No MOID value in ID attribute");
    // An Id that names no known row is ignored without error, so the table never grows.
    AttributeList currentRow = this.dataMap.get(rowId.toString());
    if (currentRow != null)
    {
      for (int i = 0; i < newRow.size(); i++)
      {
        Attribute newAtt = (Attribute) newRow.get(i);
        // Removing first keeps one attribute per name; attributes the new row lacks stay as they
        // were.
        currentRow.removeAttribute(newAtt.getName());
        currentRow.add(newAtt);
      }

    }
  }

  /** {@inheritDoc} */
  public boolean validate()
  {
    try
    {
      // Slots for three ranges, filled from the first three rows the iterator returns.
      boolean[] usage = new boolean[3];
      int[] from = new int[3];
      int[] to = new int[3];
      // Going through getValue applies any pending layer change before the values are read.
      AxxIterator dataIter = (AxxIterator) this.getValue();
      Object[] next_n = dataIter.next_n(3);
      for (int i = 0; i < next_n.length; i++)
      {
        AttributeList data = (AttributeList) next_n[i];
        // A null Use, From or To throws here; the catch below logs it and the result is false.
        usage[i] = ((Boolean) data.getValue(ATTS_USE)).booleanValue();
        from[i] = ((L2CPRangeMacAddress) data.getValue(ATTS_FROM)).getValue();
        to[i] = ((L2CPRangeMacAddress) data.getValue(ATTS_TO)).getValue();
      }
      // Ranges are checked in turn and the first message found wins; the overlap check runs only
      // if all three pass.
      String err_msg = this.checkFromLessThanTo(usage[0],
                                                from[0], to[0], 1);
      if (err_msg == null)
        err_msg = this.checkFromLessThanTo(usage[1], from[1],
                                           to[1], 2);
      if (err_msg == null)
        err_msg = this.checkFromLessThanTo(usage[2], from[2],
                                           to[2], 3);
      int[] ranges = new int[]{1, 2, 3};
      if (err_msg == null)
        err_msg = this.checkForIntersectingRanges(usage, from, to, ranges);
      // A message stays set in the model and the result is false; success clears the attribute to
      // null.
      if (err_msg != null)
      {
        this.getModel().set("UNI_L2CP_SettingsError", err_msg);
        return false;
      }
      this.getModel().set("UNI_L2CP_SettingsError", null);
      return true;
    }
    catch (Exception ex)
    {
      // A failure is logged and yields false without touching UNI_L2CP_SettingsError, so an
      // earlier message stays in place.
      log.warn("Validation failed", ex);
    }
    return false;
  }

  /**
   * Check if any two of the used ranges share a start or overlap
   * @param usage whether each range is in use
   * @param from range starts
   * @param to range ends
   * @param ranges range numbers
   * @return null if ok, else error message
   */
  private String checkForIntersectingRanges(final boolean[] usage,
                                            final int[] from,
                                            final int[] to,
                                            final int[] ranges)
  {
    String err_msg = null;
    // Keyed by start, so a duplicate start is caught on insert and the values come out ordered by
    // start.
    TreeMap<Integer, int[]> sorted_by_from = new TreeMap<Integer, int[]>();
    for (int i = 0; i < from.length && err_msg == null; i++)
    {
      // Unused ranges are left out entirely, so they may overlap anything.
      if (usage[i])
      {
        Integer key = new Integer(from[i]);
        int[] existing = sorted_by_from.get(key);
        if (existing == null)
          sorted_by_from.put(key, new int[]{from[i], to[i], ranges[i]});
        else
        {
          // Equal starts name the range stored first; for example, ranges 1 and 3 both starting at
          // 16 give "Range 1 and Range 3".
          err_msg = "Invalid settings. Intersecting ranges: Range " + existing[2]
                  + " and Range " + ranges[i]
                  + "";
        }
      }
    }
    if (err_msg == null)
    {
      int[][] sorted_ranges = new int[0][0];
      sorted_ranges = sorted_by_from.values().toArray(sorted_ranges);

      // With starts ascending, it is enough to compare each end with the next start: if no
      // neighbours overlap, every later range starts beyond the current end. Example: 0..15
      // followed by 15..20 fails because 15 <= 15, while 0..15 followed by 16..20 passes.
      for (int i = 0; i < sorted_ranges.length && err_msg == null; i++)
      {
        int end = sorted_ranges[i][1];
        if (sorted_ranges.length > i + 1)
        {
          int next_start = sorted_ranges[i + 1][0];
          if (next_start <= end)
          {
            err_msg = "Invalid settings. Intersecting ranges: Range " + sorted_ranges[i][2]
                    + " and Range " + sorted_ranges[i + 1][2]
                    + "";
          }
        }
      }
    }
    return err_msg;
  }

  /**
   * Check that a used range does not start after its end
   * @param inUse usage
   * @param from range start
   * @param to range end
   * @param rangeNr range number used in the message
   * @return null if OK, else error message
   */
  private String checkFromLessThanTo(final boolean inUse, final int from, final int to, final int rangeNr)
  {
    // Equal bounds are allowed, so a single-value range such as 16..16 passes; unused ranges are
    // never rejected.
    if (inUse && from > to)
      return "Range " + rangeNr + " is invalid. Range start must be less or equal to range end";
    return null;
  }

}
