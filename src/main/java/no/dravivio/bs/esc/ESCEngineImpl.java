/*
 * Runs the "ESC" workflow on top of WFEngineImpl. It answers the task selection before a model
 * exists, builds an HTML summary for the selected task, and in validate sets each activity to OK,
 * ENABLED or ERROR from the model's values. When a page is incomplete or invalid, validate sets
 * later activities, such as the L2CP, BWP, transport and SUMMARY pages, to DISABLED. Three visited
 * flags keep the BWP, UNI L2CP and transport pages from being judged until each has once been the
 * current activity. Nothing is validated while a commit is in progress, and activities not handled
 * here go to the superclass.
 */
package no.dravivio.bs.esc;

import java.util.ArrayList;
import java.util.Map;

import no.dravivio.bs.esc.v2.ESCModelV2;
import no.dravivio.common.msg.SystemException;
import no.dravivio.common.val.AxxAttributeListEnum;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.wfm.Activity;
import no.dravivio.im.common.wfm.oldimpl.GenericActivity;
import no.dravivio.im.common.wfm.oldimpl.WFEngineImpl;

/**
 * Service Scenario Configuration Workflow Engine implementation
 * 
 */
public class ESCEngineImpl extends WFEngineImpl implements ESCEngine  {

	@Override
	public String getProcessDefinitionName() {
		return WORKFLOW_ID;
	}
	
	/**
	 * Declares supported models
	 */
	public Class[] getSupportedModels()
	{
		// Only one model class is declared.
		return new Class[] { ESCModelV2.class };
	}
	
	/**
	 * With no model, the selected task cannot be read from it, so ESCModel's static task enum is
	 * returned instead; every other case goes to the superclass.
	 */
	@Override
	public Object get(String id) throws SystemException {
		Object val = null;
		if (getModel()==null && id.equals(ESCEngine.ATT_SELECTED_TASK)) {
			val = ESCModel.getTaskSelectionEnum();
		} else {
		 	val = super.get(id);
		}
		return val;
	}
	
	protected String activityStateAfterCommit() {
		return "DISABLED";
	}
	
	/**
	 * Needs a model whose selected task attribute holds an AxxEnum; the enum's value 2 gives the
	 * ES summary, 1 gives the UNI summary, and any other value falls back to the superclass.
	 */
	public String getModificationSummary() {
		AxxEnum taskEnum = (AxxEnum)getModel().getAttribute(ATT_SELECTED_TASK).getValue();
		String taskName = taskEnum.getLabel();
		if (log.isDebugEnabled()) log.debug("Task: " + taskName);
		ESCModel model = (ESCModel)getModel();
		String htmlDoc = null;
		if(taskEnum.value() == TASK_ES_N){
			htmlDoc = model.generateESSummary();
		} else if(taskEnum.value() == TASK_UNI_N){
			htmlDoc = model.generateUNISummary();
		}else{
			htmlDoc = super.getModificationSummary();
		}
		return htmlDoc;
	}
	
	/**
	 * Each flag becomes true the first time validate runs while its page is the current activity,
	 * and no shown code resets it. Both BWP versions share bwp_page_visited.
	 */
	boolean bwp_page_visited = false;
	boolean uni_l2cp_visited = false;
	boolean transport_page_visited = false;
	
	/**
	 * Each branch reads the model for one activity and sets its state, and sometimes the state of
	 * later activities.
	 */
	public void validate(Activity act) {
		if (!isCommitInProgress()) {
			String actId = act.getId();
			
			// This check sits outside the else-if chain below; since no branch there matches this
			// ID, super.validate also runs for task selection.
			if (actId.equals(ESCEngine.ACT_TASK_SELECTION)) {
				if (getModel().getNeMoid()!=null) {
					act.setState("OK");
				} else {
					act.setState("ENABLED");
				}
			}

			if (actId.equals(ESCEngine.ACT_CREATE_UNI_BASIC)) {
				
				// Uniqueness is checked only for a non-null name. The error attribute is cleared
				// first so that a message from an earlier duplicate does not persist.
				String uniname = (String)get(ESCEngine.ATT_UNI_NAME);
				boolean nameOK = uniname!=null;
				boolean nameUnique = true;
				if(nameOK){
					nameUnique = ((ESCModel)getModel()).checkUniqueUNIIdentifier(uniname);
					getModel().set(ESCEngine.ATT_UNI_NAME_ERR, null);
					if(!nameUnique)
						getModel().set(ESCEngine.ATT_UNI_NAME_ERR, "UNI is duplicated for the same UNI Identifier!");
				}
				
				// Also requires a non-empty name; "" passes the uniqueness step but leaves the
				// page ENABLED.
				nameOK = uniname!=null && uniname.length()>0;

				AxxAttributeListEnum uniport = (AxxAttributeListEnum)get(ESCEngine.ATT_UNI_PORT);
				boolean portSelectionOK = uniport!=null && !"0000".equals(uniport.getValue());

				Boolean uni_port_ok = (Boolean)get(ESCEngine.ATT_UNI_PORT_OK);
				boolean portSettingsOK = uni_port_ok==null ? false : uni_port_ok.booleanValue();
				
				// The layer is read only when the port flag is already true.
				if (portSettingsOK) {
					AxxEnum uni_layer = (AxxEnum)get(ESCEngine.ATT_UNI_LAYER);
					if (uni_layer==null) {
						portSettingsOK = false;
					} else {
						// only these UNI layers are accepted
						switch (uni_layer.value()) {
						case 1:
						case 2:
						case 4:
						case 5:
							portSettingsOK = true;
							break;
						default:
							portSettingsOK = false;
						}
					}
				}
								
				if (portSettingsOK) {
					Integer untagged_vlan = (Integer)get(ESCEngine.ATT_UNI_UNTAGGED_VLAN);
					// For example 100 passes, while null, 0 or 4095 sets the page back to not
					// ready.
					if (untagged_vlan==null || untagged_vlan.intValue()<C_VLAN_MIN || untagged_vlan.intValue()>C_VLAN_MAX) {
						portSettingsOK = false;
					}
				}
				
				// A duplicate name gives ERROR before any other check; otherwise all three
				// conditions give OK, and any missing one gives ENABLED and disables both UNI L2CP
				// pages.
				if(!nameUnique){
					act.setState("ERROR");
				}else if (nameOK && portSelectionOK && portSettingsOK) {
					act.setState("OK");
				} else {
					act.setState("ENABLED");
					getActivity(ESCEngine.ACT_CREATE_UNI_L2CP).setState("DISABLED");
					getActivity(ESCEngine.ACT_CREATE_UNI_L2CP_SINGLE).setState("DISABLED");
				}
			} else if (actId.equals(ESCEngine.ACT_CREATE_UNI_L2CP)) {				
				// Until this page has been current once, its state is left as it is.
				if (!uni_l2cp_visited) {
					String current_act = getCurrentActivity();
					uni_l2cp_visited = ESCEngine.ACT_CREATE_UNI_L2CP.equals(current_act);
				}
				if (uni_l2cp_visited) {
					// No null check is made here, so the settings attribute must exist once the
					// page is visited.
					UNIL2CPSettings uni_l2cp = (UNIL2CPSettings)getAttribute(ESCEngine.ATT_UNI_L2CP_SETTINGS);
					boolean ok = uni_l2cp.validate();
					if (ok) {
						act.setState("OK");
					} else {
						act.setState("ERROR");
						getActivity("SUMMARY").setState("DISABLED");
					}
				}				 
			} else if (actId.equals(ESCEngine.ACT_CREATE_ES_BASIC)) {
				// nameOK equals the uniqueness result. A null or empty name leaves nameUnique
				// true, giving ENABLED rather than ERROR.
				boolean nameOK = false;
				boolean nameUnique = true;
				String es_name = (String)get(ESCEngine.ATT_ES_NAME);
				if (es_name!=null && es_name.length()>0){
					nameOK = ((ESCModel)getModel()).checkUniqueEVCIdentifier(es_name);
					nameUnique = nameOK;
				}
				if (nameOK) {
					act.setState("OK");
				} else if(!nameUnique){
					act.setState("ERROR");
					getActivity(ESCEngine.ACT_CREATE_ES_UNI_v1).setState("DISABLED");
					getActivity(ESCEngine.ACT_CREATE_ES_UNI_v2).setState("DISABLED");
				} else {
					act.setState("ENABLED");
					getActivity(ESCEngine.ACT_CREATE_ES_UNI_v1).setState("DISABLED");
					getActivity(ESCEngine.ACT_CREATE_ES_UNI_v2).setState("DISABLED");
				}
			} else if (actId.equals(ESCEngine.ACT_CREATE_ES_UNI_v1)) {
				UNISelectionTable sel_unis = (UNISelectionTable)getAttribute(ESCEngine.ATT_ES_SELECTED_UNIS);
				ESAttribute ce_vlan = (ESAttribute)getAttribute(ESCEngine.ATT_ES_UNI_CEVLANS);
				if (sel_unis!=null && ce_vlan!=null) {
					// An empty selection gives ENABLED and a non-empty invalid one gives ERROR. CE
					// VLANs are validated only when the selection is valid.
					boolean sel_empty = sel_unis.getAddMap().size() == 0;
					boolean sel_ok = sel_unis.validateForUNI();
					boolean ce_vlan_ok = true;
					if (sel_ok) ce_vlan_ok = ce_vlan.validate();
					if (!sel_empty && sel_ok && ce_vlan_ok) {
						act.setState("OK");
					} else {
						act.setState(sel_empty ? "ENABLED" : "ERROR");
						getActivity(ESCEngine.ACT_CREATE_ES_BWP).setState("DISABLED");
						getActivity("SUMMARY").setState("DISABLED");
						postActivityChange(act);
					}
				}
			} else if (actId.equals(ESCEngine.ACT_CREATE_ES_UNI_v2)) {
				// Same checks as the v1 page; on failure this version disables BWP v2, transport
				// and SUMMARY.
				UNISelectionTable sel_unis = (UNISelectionTable)getAttribute(ESCEngine.ATT_ES_SELECTED_UNIS);
				ESAttribute ce_vlan = (ESAttribute)getAttribute(ESCEngine.ATT_ES_UNI_CEVLANS);
				
				if (sel_unis!=null && ce_vlan!=null) {
					boolean sel_empty = sel_unis.getAddMap().size() == 0;
					boolean sel_ok = sel_unis.validateForUNI();
					boolean ce_vlan_ok = true;
					if (sel_ok) ce_vlan_ok = ce_vlan.validate();
					if (!sel_empty && sel_ok && ce_vlan_ok) {
						act.setState("OK");
					} else {
						act.setState(sel_empty ? "ENABLED" : "ERROR");
						getActivity(ESCEngine.ACT_CREATE_ES_BWP_v2).setState("DISABLED");
						getActivity(ESCEngine.ACT_CREATE_ES_TRANSPORT).setState("DISABLED");
						getActivity("SUMMARY").setState("DISABLED");
						postActivityChange(act);
					}
				}
			} else if (actId.equals(ESCEngine.ACT_CREATE_ES_BWP)) {
				// Because both BWP pages share this flag, visiting either page lets both be
				// validated.
				if (!bwp_page_visited) {
					String current_act = getCurrentActivity();
					bwp_page_visited = ESCEngine.ACT_CREATE_ES_BWP.equals(current_act);
				}
				if (bwp_page_visited) {
					UNISelectionTable sel_unis = (UNISelectionTable)getAttribute(ESCEngine.ATT_ES_SELECTED_UNIS);
					ES_BWPCosSettings bwp_cos = (ES_BWPCosSettings)getAttribute(ESCEngine.ATT_ES_UNI_BWPCOS);
					// If either attribute is missing, the state is not changed.
					if (sel_unis!=null && bwp_cos!=null){
						boolean sel_ok = sel_unis.validateForBWP();
						boolean bwp_cos_ok = true;
						if (sel_ok) bwp_cos_ok = bwp_cos.validate();
						if(sel_ok && bwp_cos_ok){
							act.setState("OK");
							postActivityChange(act);
						} else {
							act.setState("ERROR");
							getActivity("SUMMARY").setState("DISABLED");
							postActivityChange(act);
						}
					}
				}
			} else if (actId.equals(ESCEngine.ACT_CREATE_ES_BWP_v2)) {
				if (!bwp_page_visited) {
					String current_act = getCurrentActivity();
					bwp_page_visited = ESCEngine.ACT_CREATE_ES_BWP_v2.equals(current_act);
				}
				if (bwp_page_visited) {
					UNISelectionTable sel_unis = (UNISelectionTable)getAttribute(ESCEngine.ATT_ES_SELECTED_UNIS);
					ES_BWPCosSettings bwp_cos = (ES_BWPCosSettings)getAttribute(ESCEngine.ATT_ES_UNI_BWPCOS);
					if (sel_unis!=null && bwp_cos!=null){
						boolean sel_ok = sel_unis.validateForBWP();
						boolean bwp_cos_ok = true;
						if (sel_ok) bwp_cos_ok = bwp_cos.validate();
						if(sel_ok && bwp_cos_ok){
							act.setState("OK");
							postActivityChange(act);
						} else {
							act.setState("ERROR");
							getActivity("SUMMARY").setState("DISABLED");
							postActivityChange(act);
						}
					}
				}
			} else if (actId.equals(ESCEngine.ACT_CREATE_ES_TRANSPORT)) {
				if (!transport_page_visited) {
					String current_act = getCurrentActivity();
					transport_page_visited = ESCEngine.ACT_CREATE_ES_TRANSPORT.equals(current_act);
				}
				if (transport_page_visited) {
					boolean transportOK = true;
					
					// The type must be non-null here; any value other than 2 leaves transportOK
					// true.
					AxxEnum transportType = (AxxEnum)get(ESCEngine.ATT_ES_TRANPORTTYPE);
					if(transportType.value()==2){
						//check VLAN selection, VLAN ID must not already be in use on the transport port
						AxxAttributeListEnum es_transport_enum = (AxxAttributeListEnum)get(ESCEngine.ATT_ES_TRANPORT);
						String es_transport_value = (String)es_transport_enum.getValue();
						if(!es_transport_value.equals("0") && !es_transport_value.equals("0.0.0.0")){
							// Starts false and becomes true only when the port key is found, its
							// list exists, and the list lacks the VLAN ID. For example, key "1.0"
							// with [10, 20] gives OK for VLAN 30 and ERROR for VLAN 20.
							transportOK = false;
							Integer es_vlanId = (Integer)get(ESCEngine.ATT_ES_VLANID);
							// A null, zero or above-4094 VLAN ID keeps the page in ERROR.
							if (es_vlanId!=null && es_vlanId.intValue()!=0 && es_vlanId.intValue()<=C_VLAN_MAX) {
								String transport_port = null;
								// The port key is the value up to its second dot. Example: "1.0.5"
								// has its second dot at 3, giving "1.0". A value without a second
								// dot has no key, and the page is in error.
								int second_dot = es_transport_value.indexOf('.');
								second_dot = es_transport_value.indexOf('.',second_dot+1);
								if(second_dot > 0){
									transport_port = es_transport_value.substring(0,second_dot);
								}
								if(transport_port != null){
									// A null map or a port with no list also keeps the page in
									// ERROR.
									Map<String,ArrayList<Integer>> transportMemberVlanIdsMap = 
										(Map<String,ArrayList<Integer>>)getModel().getAttribute(ESCEngine.ATT_TRANSPORT_MEMBER_VLANIDS).getValue();
									ArrayList<Integer> l1_vlan_mux_vlanids = null;
									if(transportMemberVlanIdsMap != null){
										l1_vlan_mux_vlanids = transportMemberVlanIdsMap.get(transport_port);
									}
									//the port must have a VLAN list that does not contain the VLAN ID
									if(l1_vlan_mux_vlanids != null && !l1_vlan_mux_vlanids.contains(es_vlanId)){
										transportOK = true;
									}
								}
							}
						}
					}
					// A failed transport check also disables SUMMARY.
					if (transportOK) {
						act.setState("OK");
					} else if(!transportOK) {
						act.setState("ERROR");
						getActivity("SUMMARY").setState("DISABLED");
					} else {
						act.setState("ENABLED");
						getActivity("SUMMARY").setState("DISABLED");
					}
					
				}
			} else {
				// Activities with no branch here are judged by the superclass.
				super.validate(act);
			}			
		}
	}
	
	/*
	 * Workflow state is not validated by this engine.
	 */
	public void validateWorkflowState(Map workflow, GenericActivity lastActivity) {}
}
