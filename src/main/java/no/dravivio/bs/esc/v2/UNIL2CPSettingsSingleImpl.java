/*
 * Holds a fixed table of fifteen single layer 2 control protocols for a UNI, each with a
 * disposition and a destination address. init creates the rows in dataMap, keyed by the string
 * form of each row's Id MOID, and every row starts at the discard disposition. getValue first
 * compares the model's UniLayer with currentLayer and, if the layer has changed, resets every
 * row's disposition. editRow, reached through setValue, overwrites attributes of an existing row
 * by name. validate accepts every table.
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
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.wfm.TableView;
import no.dravivio.im.common.wfm.oldimpl.ModelAttribute;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

public class UNIL2CPSettingsSingleImpl extends ModelAttribute implements TableView, UNIL2CPSettings
{

  private static final String UNI_L2_CONTROL_PROT_DISP_L1_MAC_PAUSE = "UNI_L2_CONTROL_PROT_DISP_L1_LINK_OAM";
  private static final String MAC_PAUSE = "MAC Pause";
  private static final int DISCARD = 1;
  private static final int FWD_UNCHANGED = 5;
  private static final String LABLE_LINK_OAM = "Link OAM";
  private static final String NA_ENUM = "NAEnum";
  private static final String ESC = "ESC";
  private static final int NUMBER_OF_PROTOCOLS = 15;
  private final String ATTS_ID = "Id";
  private final String ATTS_DISP = "Disposition";
  private final String ATTS_PROTOCOL = "Protocol";
  private final String ATTS_DEST_ADDRESS = "DaMac";

  /**
   * Starts at 2 to match the disposition enum init uses, so only a change to another layer
   * triggers a reset.
   */
  private int currentLayer = 2;
  private final String UNI_DISP_ENUM_L1 = "UNI_L2_CONTROL_PROT_DISP_L1";
  private final String UNI_DISP_ENUM_L2 = "UNI_L2_CONTROL_PROT_DISP_L1_LINK_OAM";

  private final String UNI_DISP_ENUM = "UNI_L2_CONTROL_PROT_DISP_L1_LINK_OAM";
  private final String UNI_PROTOCOL_ENUM = "SINGLE_LAYER2_CONTROL_PROTOCOLS";

  private final String UNI_L2_CONTROL_PROT_DISP_L1_LINK_OAM = "UNI_L2_CONTROL_PROT_DISP_L1_LINK_OAM";
  private String[] columns = new String[]{ATTS_ID, ATTS_DISP, ATTS_PROTOCOL, ATTS_DEST_ADDRESS};
  private TreeMap<String, AttributeList> dataMap = new TreeMap<String, AttributeList>();
  private ContId contId;

  public UNIL2CPSettingsSingleImpl(final String name, final String act, final ContId contIdArg)
  {
    super(name, act, null);
    this.contId = contIdArg;
    this.init();
  }

  private void init()
  {
    dataMap.clear();
    for (int i = 1; i <= NUMBER_OF_PROTOCOLS; i++)
    {
      // Row numbers below 10 get a leading zero, giving instance parts #:01 to #:15.
      MOID rowId = new MOID("UNIL2CPSINGLE", "#:" + (i < 10 ? "0" : "") + i, new RID(ESC));
      AttributeList list = new AttributeList();
      list.add(ATTS_ID, rowId);
      list.add(ATTS_DISP, new AxxEnum(DISCARD, UNI_DISP_ENUM, contId));
      list.add(ATTS_PROTOCOL, new AxxEnum(i, UNI_PROTOCOL_ENUM, contId));
      // The destination address starts as the NAEnum value, built with the two-argument AxxEnum
      // constructor.
      list.add(ATTS_DEST_ADDRESS, new AxxEnum(NA_ENUM, contId));
      dataMap.put(rowId.toString(), list);
    }
  }

  
  public List<String> getAllColumnNames()
  {
    return Arrays.asList(columns);
  }

  
  public Map getAddMap()
  {
    return new HashMap();
  }

  
  public Set getDeleteSet()
  {
    return new HashSet();
  }

  
  public Map getEditMap()
  {
    return new HashMap();
  }

  
  public String getLabel()
  {
    return "L2CP settings for EVCs";
  }

  
  @Override
  public Object getValue()
  {
    this.adjustLayerChange();
    return new AxxIteratorWrapper(dataMap.values());
  }

  
  @Override
  public void setValue(final Object data)
  {
    AttributeList newList = (AttributeList) data;
    this.editRow(newList);
  }

  private void adjustLayerChange()
  {
    // Requires the model to hold an AxxEnum under UniLayer.
    int newLayer = ((AxxEnum) this.getModel().getValue("UniLayer")).value();

    if (currentLayer != newLayer)
    {
      String eid = (newLayer == 1) ? UNI_DISP_ENUM_L1 : UNI_DISP_ENUM_L2;
      // A layer change discards edited dispositions: each row is reset to the layer's default,
      // forward unchanged (5) on layer 1 and discard (1) on any other layer.
      int defval = (newLayer == 1) ? FWD_UNCHANGED : DISCARD;
      Iterator<AttributeList> iter = dataMap.values().iterator();
      while (iter.hasNext())
      {
        AttributeList row = iter.next();
        AxxEnum protocol = (AxxEnum) row.getValue(ATTS_PROTOCOL);
        // eid may be overridden for one row below; saving it here and restoring it after the row
        // keeps the override from reaching later rows.
        String oldEid = eid;
        // On layer 1 the Link OAM row uses the link OAM disposition enum id but still gets the
        // layer's default value.
        if (newLayer == 1 && protocol.getLabel().equals(LABLE_LINK_OAM))
        {
          eid = UNI_L2_CONTROL_PROT_DISP_L1_LINK_OAM;
        }
        // The MAC Pause row is set to discard on every layer change, whatever the new layer is.
        if (protocol.getLabel().equals(MAC_PAUSE))
        {
          eid = UNI_L2_CONTROL_PROT_DISP_L1_MAC_PAUSE;
          row.set(ATTS_DISP, new AxxEnum(DISCARD, eid, contId));
        }
        else
          row.set(ATTS_DISP, new AxxEnum(defval, eid, contId));

        eid = oldEid;
      }
      // Stored only after all rows are reset, so repeated reads at the same layer keep user edits.
      currentLayer = newLayer;
    }
  }

  
  public void editRow(final AttributeList newRow)
  {
    Attribute id = newRow.getAttribute(ATTS_ID);
    if (id == null)
      throw new RuntimeException("No ID in Attribute List");
    MOID rowId = (MOID) id.getValue();
    if (rowId == null)
      throw new RuntimeException("No MOID value in ID attribute");
    // Unknown ids are ignored; for a known row, the attributes of the new row replace those of the
    // same name and the rest are kept.
    AttributeList currentRow = this.dataMap.get(rowId.toString());
    if (currentRow != null)
    {
      for (int i = 0; i < newRow.size(); i++)
      {
        Attribute newAtt = (Attribute) newRow.get(i);
        currentRow.removeAttribute(newAtt.getName());
        currentRow.add(newAtt);
      }
    }
  }

  
  public boolean validate()
  {
    // No cross-row rule applies here, so every table is accepted and no error is written to the
    // model.
    return true;
  }

}
