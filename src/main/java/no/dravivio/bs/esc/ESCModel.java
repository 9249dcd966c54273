/*
 * Provides the shared parts of the ESC workflow model. The task choice is stored once per workflow
 * in a ConstraintContainer. HTML summaries are built from the UNI or ES attribute ids. Identifier
 * uniqueness is checked against the MOs already on the NE. getAttributes is the common step: it
 * turns an id array such as UNI_ATTS into the attributes that exist on the model, so the summaries
 * and commit in ESCModelV2 skip values never created. The uniqueness checks query the management
 * server for every MO of a class under the model's resource and compare one attribute's text.
 */
package no.dravivio.bs.esc;

import java.util.ArrayList;

import no.dravivio.common.config.ConstraintContainer;
import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.im.common.wfm.oldimpl.ModelAttribute;
import no.dravivio.im.common.wfm.oldimpl.WFModel;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;

/**
 * The model of the ESC workflow: a new UNI or a new Ethernet service on one NE.
 */
public abstract class ESCModel extends WFModel {
	/**
	 * Key under which the task enum constraint is stored in the workflow's container.
	 */
	private static final String TASK_ENUM = "ESC_TASKS";
	/**
	 * Class names used both to query existing MOs in exists and, in ESCModelV2, to build the MOID
	 * of the object created on commit.
	 */
	protected static final String UNI_CLASS = "no.dravivio.im.tech.es.UNI";
	protected static final String EVC_CLASS = "no.dravivio.im.tech.es.EVC";

	/**
	 * The values of the UNI task's pages, in page order.
	 */
	protected static final String[] UNI_ATTS = {
		ESCEngine.ATT_UNI_NAME, ESCEngine.ATT_UNI_PORT, ESCEngine.ATT_UNI_LAYER, ESCEngine.ATT_UNI_EDIT_LAYER,
		ESCEngine.ATT_UNI_DEF_PORT_PRIORITY, ESCEngine.ATT_UNI_L2CPMODE, ESCEngine.ATT_UNI_FLOW_CLASSIFIC,
		ESCEngine.ATT_UNI_BC_STORMPROT, ESCEngine.ATT_UNI_MC_STORMPROT, ESCEngine.ATT_UNI_BC_MAXPACKETS,
		ESCEngine.ATT_UNI_MC_MAXPACKETS, ESCEngine.ATT_UNI_UNTAGGED_VLAN, ESCEngine.ATT_UNI_BUNDLING,
		ESCEngine.ATT_UNI_DOT1AD_PORTTYPE, ESCEngine.ATT_L2CP_TUNNEL_MODE, ESCEngine.ATT_UNI_L2CP_SETTINGS,
		ESCEngine.ATT_UNI_L2CP_SETTINGS_SINGLE };

	/**
	 * The values of the ES task's pages, in page order.
	 */
	protected static final String[] ES_ATTS = {
		ESCEngine.ATT_ES_TYPE, ESCEngine.ATT_ES_NAME, ESCEngine.ATT_ES_DESCRIPTION, ESCEngine.ATT_ES_CE_VLAN_PRES,
		ESCEngine.ATT_ES_CE_COS_PRES, ESCEngine.ATT_ES_CE_IDCOS_PRES, ESCEngine.ATT_ES_SELECTED_UNIS,
		ESCEngine.ATT_ES_UNI_CEVLANS, ESCEngine.ATT_ES_UNI_BWPCOS, ESCEngine.ATT_ES_TRANPORTTYPE,
		ESCEngine.ATT_ES_TRANPORT, ESCEngine.ATT_ES_COS_MAPPING, ESCEngine.ATT_ES_COS_MAPPING_TO_802P,
		ESCEngine.ATT_ES_VLANID, ESCEngine.ATT_ES_PUSH_VLAN_TAG, ESCEngine.ATT_ES_L2CP_TUNNELING_MODE };

	/**
	 * The choice of task: 1 "UNI" or 2 "ES".
	 */
	public static AxxEnum getTaskSelectionEnum() {
		// The container is keyed by the workflow id, so every model of this workflow shares one
		// task constraint.
		ContId contId = new ContId(ESCEngine.WORKFLOW_ID);
		ConstraintContainer cc = ConstraintContainer.getInstance(contId);
		// Locking the container makes the check and the add one step, so two models starting at
		// once add the constraint only once.
		synchronized (cc) {
			if (cc.getConstraint(TASK_ENUM) == null) {
				AxxEnumConstraint tasks = new AxxEnumConstraint();
				tasks.addValue(ESCEngine.TASK_UNI_N, ESCEngine.TASK_UNI, "Create a UNI");
				tasks.addValue(ESCEngine.TASK_ES_N, ESCEngine.TASK_ES, "Create an Ethernet service");
				cc.addConstraint(TASK_ENUM, tasks);
			}
		}
		// A new AxxEnum on each call, bound to the constraint only through its key and container
		// id.
		return new AxxEnum(TASK_ENUM, contId);
	}

	/**
	 * Keeps the order of ids and drops ids with no attribute on the model. For example, ids {A, B,
	 * C} with only A and C present give [A, C]. Empty ids, or ids that are all missing, give an
	 * empty list.
	 */
	protected ArrayList<ModelAttribute> getAttributes(String[] ids) {
		ArrayList<ModelAttribute> atts = new ArrayList<ModelAttribute>();
		for (String id : ids) {
			if (getAttribute(id) != null) atts.add(getAttribute(id));
		}
		return atts;
	}

	public String generateUNISummary() {
		return toHtml("New UNI", getAttributes(UNI_ATTS));
	}

	public String generateESSummary() {
		return toHtml("New Ethernet service", getAttributes(ES_ATTS));
	}

	/**
	 * False when a UNI on the NE has that UniIdentifier.
	 */
	public boolean checkUniqueUNIIdentifier(String name) {
		return !exists(UNI_CLASS, "UniIdentifier", name);
	}

	/**
	 * False when an EVC on the NE has that EvcIdentifier.
	 */
	public boolean checkUniqueEVCIdentifier(String name) {
		return !exists(EVC_CLASS, "EvcIdentifier", name);
	}

	/**
	 * String.valueOf makes a null attribute value compare as "null" and any other value by its
	 * text. A null name throws NullPointerException. The cost grows with the number of MOs of that
	 * class on the NE, since each is read one at a time.
	 */
	private boolean exists(String classname, String att, String name) {
		ManagementServer ms = getManagementServer();
		// The query MOID carries the class and the model's resource but no instance name.
		for (MOID moid : ms.queryMBeans(new MOID(classname, null, getResourceId()))) {
			if (name.equals(String.valueOf(ms.getAttribute(moid, att)))) return true;
		}
		return false;
	}
}
