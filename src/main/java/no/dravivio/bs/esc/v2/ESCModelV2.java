/*
 * Extends the ESC model for the v2 pages. The task's special attributes are created once both the
 * NE and the task are known, whichever of setNeMoid or set of the task comes last. commit() turns
 * the collected values into one createMBean call on the management server. Per-UNI values are held
 * in UNIContextAttributeImpl instances keyed by UNI MOID. The transport attributes start from
 * values read from the NE's EthernetServicesHandler MO. Table values arrive as AxxIterators and
 * are flattened to lists at commit.
 */
package no.dravivio.bs.esc.v2;

import java.util.ArrayList;
import java.util.Arrays;

import no.dravivio.bs.esc.ESCEngine;
import no.dravivio.bs.esc.ESCModel;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxAttributeListEnum;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.wfm.oldimpl.ModelAttribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * The ESC model of the v2 pages. Once both the NE and the task are known, the attributes of the
 * selected task whose class is not plain, and the transport's starting values, are created; the
 * other values are plain attributes made when set.
 */
public class ESCModelV2 extends ESCModel
{
  /**
   * Values kept per UNI, each wrapped in a UNIContextAttributeImpl so it is read and set for the
   * UNI of the current selected-UNI row.
   */
  private static final String[] PER_UNI_ATTS = {
    ESCEngine.ATT_ES_UNI_DEF_CEVLANS_EDITABLE, ESCEngine.ATT_ES_UNI_DEF_CEVLANS_ENABLED,
    ESCEngine.ATT_ES_UNI_DEF_CEVLANS_SERV_ID, ESCEngine.ATT_ES_UNI_CEVLANS_EDITABLE, ESCEngine.ATT_ES_UNI_BUNDLING };

  private int getTask()
  {
    // Gives 0 when no task is chosen yet. commit treats any value other than TASK_UNI_N as the ES
    // task.
    AxxEnum task = (AxxEnum) getValue(ESCEngine.ATT_SELECTED_TASK);
    return task == null ? 0 : task.value();
  }

  public void setNeMoid(MOID ne)
  {
    // The NE is stored first because createTaskAttributes reads it back. With no task chosen yet,
    // set() calls createTaskAttributes again when the task arrives.
    super.setNeMoid(ne);
    createTaskAttributes();
  }

  /**
   * Setting the task after the NE creates the task's attributes.
   */
  public void set(String id, Object value)
  {
    // The value is stored before the check so that getTask inside createTaskAttributes reads the
    // new task.
    super.set(id, value);
    // createTaskAttributes dereferences getNeMoid, so a task set before the NE waits for setNeMoid
    // to create the attributes.
    if (id.equals(ESCEngine.ATT_SELECTED_TASK) && getNeMoid() != null)
    {
      createTaskAttributes();
    }
  }

  private void createTaskAttributes()
  {
    MOID ne = getNeMoid();
    // The container is keyed by the NE's resource id, and both L2CP settings attributes use it.
    ContId contId = new ContId(ne.getResourceId().getId());
    // The handler MO on the NE's resource, with a fixed instance name. The BWP attributes are
    // built on it and the transport VLAN ids are read from it.
    MOID ethServ = new MOID("no.dravivio.im.vines.es.EthernetServicesHandler", "310", ne.getResourceId());
    if (getTask() == ESCEngine.TASK_UNI_N)
    {
      addAttribute(new UNIL2CPSettingsImpl(ESCEngine.ATT_UNI_L2CP_SETTINGS, ESCEngine.ACT_CREATE_UNI_L2CP, contId));
      addAttribute(new UNIL2CPSettingsSingleImpl(ESCEngine.ATT_UNI_L2CP_SETTINGS_SINGLE, ESCEngine.ACT_CREATE_UNI_L2CP_SINGLE, contId));
    }
    else if (getTask() == ESCEngine.TASK_ES_N)
    {
      addAttribute(new UNISelectionTableImpl(ESCEngine.ATT_ES_SELECTED_UNIS, ESCEngine.ACT_CREATE_ES_UNI_v2));
      addAttribute(new ES_CEVlanIdMappingImpl(ESCEngine.ATT_ES_UNI_CEVLANS, ESCEngine.ACT_CREATE_ES_UNI_v2));
      addAttribute(new ES_BWPCosSettingsImpl(ethServ, ESCEngine.ATT_ES_UNI_BWPCOS, ESCEngine.ACT_CREATE_ES_BWP_v2));
      // Two PrivateBWPTemplates of the same class: one for the templates and one for validation,
      // each with its own ready and data attribute ids.
      addAttribute(new PrivateBWPTemplates(ethServ, ESCEngine.ATT_ES_PBWP_TEMPLATE, ESCEngine.ACT_CREATE_ES_BWP_v2,
                                           ESCEngine.ATT_ES_PBWP_TEMPLATE_READY, ESCEngine.ATT_ES_PBWP_TEMPLATE_DATA));
      addAttribute(new PrivateBWPTemplates(ethServ, ESCEngine.ATT_ES_BWP_VALIDATE, ESCEngine.ACT_CREATE_ES_BWP_v2,
                                           ESCEngine.ATT_ES_BWP_VALIDATE_READY, ESCEngine.ATT_ES_BWP_VALIDATE_DATA));
      addAttribute(new ServicePreservationAtt(ESCEngine.ATT_ES_CE_VLAN_PRES));
      addAttribute(new ServicePreservationAtt(ESCEngine.ATT_ES_CE_COS_PRES));
      addAttribute(new ServicePreservationAtt(ESCEngine.ATT_ES_CE_IDCOS_PRES));
      for (int i = 0; i < PER_UNI_ATTS.length; i++)
      {
        addAttribute(new UNIContextAttributeImpl(PER_UNI_ATTS[i], ESCEngine.ACT_CREATE_ES_UNI_v2));
      }
      // Read once here, so the transport VLAN ids reflect the NE when the task attributes are
      // made, not at commit.
      Object vlanIds = getManagementServer().getAttribute(ethServ, "TransportMemberVlanIds");
      addAttribute(new ModelAttribute(ESCEngine.ATT_TRANSPORT_MEMBER_VLANIDS, ESCEngine.ACT_CREATE_ES_TRANSPORT, vlanIds));
      // Starting transport values: the type enum at 1, and the transport as "0" over an empty
      // attribute list.
      addAttribute(new ModelAttribute(ESCEngine.ATT_ES_TRANPORTTYPE, ESCEngine.ACT_CREATE_ES_TRANSPORT, new AxxEnum(1)));
      addAttribute(new ModelAttribute(ESCEngine.ATT_ES_TRANPORT, ESCEngine.ACT_CREATE_ES_TRANSPORT,
                                      new AxxAttributeListEnum("0", new AttributeList())));
    }
  }

  /**
   * Creates the UNI, named by UniName, or the EVC, named by EsName, on the NE with every value of
   * the task's attributes; a table as the list of its rows.
   */
  public void commit()
  {
    boolean uni = getTask() == ESCEngine.TASK_UNI_N;
    // The same name is both the identifier attribute and the instance name of the new object's
    // MOID.
    String name = (String) getValue(uni ? ESCEngine.ATT_UNI_NAME : ESCEngine.ATT_ES_NAME);
    AttributeList atts = new AttributeList();
    atts.add(uni ? "UniIdentifier" : "EvcIdentifier", name);
    // Only attributes present on the model are considered; a value never created is left out of
    // the list.
    for (ModelAttribute att : getAttributes(uni ? UNI_ATTS : ES_ATTS))
    {
      Object value = att.getValue();
      if (value instanceof AxxIterator)
      {
        ArrayList rows = new ArrayList();
        // Drains the iterator in batches of 25 and joins them into one list of rows.
        for (AxxIterator it = (AxxIterator) value; it.hasNext();)
        {
          rows.addAll(Arrays.asList(it.next_n(25)));
        }
        value = rows;
      }
      // Null values are skipped, so no attribute in the list is set to null.
      if (value != null)
      {
        atts.set(att.getName(), value);
      }
    }
    // The created MOID uses the class of the task and the model's resource, named by the same name
    // as the identifier.
    getManagementServer().createMBean(new MOID(uni ? UNI_CLASS : EVC_CLASS, name, getResourceId()), atts);
  }
}
