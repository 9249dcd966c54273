/*
 * Declares the "ESC" workflow's constants: its ID, the activity IDs, task codes and the attribute
 * keys under which the workflow model stores its values. ESCEngineImpl matches each activity's ID
 * against the ACT_ values in its validate method and reads model values through the ATT_ keys with
 * get or getAttribute. It compares the selected task's numeric value with TASK_UNI_N and TASK_ES_N
 * to choose a summary. Every field of an interface is implicitly public, static and final, so
 * implementers share these values unchanged.
 */
package no.dravivio.bs.esc;

import no.dravivio.im.common.wfm.WFEngine;

public interface ESCEngine extends WFEngine {
	/**
	 * Returned by ESCEngineImpl.getProcessDefinitionName.
	 */
	static final String WORKFLOW_ID = "ESC";
	
	/**
	 * Activities are matched by these string values, which need not match the constant names; for
	 * example ACT_CREATE_UNI_BASIC is "CREATE_UNI".
	 */
	static final String ACT_TASK_SELECTION  = "TASK_SELECTION";
	static final String ACT_CREATE_UNI_BASIC  = "CREATE_UNI";
	static final String ACT_CREATE_UNI_L2CP   = "CREATE_UNI_L2CP";
	static final String ACT_CREATE_UNI_L2CP_SINGLE  = "CREATE_UNI_L2CP_SINGLE";
	static final String ACT_CREATE_ES_BASIC   = "CREATE_ES_BASIC";
	static final String ACT_CREATE_ES_UNI_v1  = "CREATE_ES_UNI1";
	static final String ACT_CREATE_ES_UNI_v2  = "CREATE_ES_UNI2";
	static final String ACT_CREATE_ES_BWP     = "CREATE_ES_BWP";
	static final String ACT_CREATE_ES_BWP_v2  = "CREATE_ES_BWP2";
	static final String ACT_CREATE_ES_L2CP    = "CREATE_ES_L2CP";
	static final String ACT_CREATE_ES_TRANSPORT = "CREATE_ES_TRANSPORT";
	static final String ACT_CREATE_L2CP_TUNNEL_MODE     = "CREATE_L2CP_TUNNEL_MODE";
	/**
	 * Holds an AxxEnum; when no model exists yet, ESCEngineImpl.get answers this key with
	 * ESCModel's task selection enum.
	 */
	static final String ATT_SELECTED_TASK = "SelectedTask";
	static final String TASK_UNI = "UNI";
	static final String TASK_ES  = "ES";
	/**
	 * A selected task value of 1 gives the UNI summary and 2 gives the ES summary; any other value
	 * uses the superclass summary.
	 */
	static final int TASK_UNI_N = 1;
	static final int TASK_ES_N  = 2;
	
	static final String ATT_SYSTEM_CTP_SUPPORT      = "SystemCTPSupport";
	static final String ATT_SYSTEM_BRIDGEMODE       = "SystemBridgeMode";
	static final String ATT_SYSTEM_FLOWCLASS        = "SystemFlowClassification";
	static final String ATT_SYSTEM_ESUNIMODEL       = "SystemESUNIModelVersion";
	
	static final String ATT_UNI_NAME       = "UniName";
	/**
	 * Cleared to null on each UNI page validation, then set to a message when
	 * checkUniqueUNIIdentifier rejects the name.
	 */
	static final String ATT_UNI_NAME_ERR   = "UniName_Err";    // Name Duplicated
	/**
	 * Read as an AxxAttributeListEnum; the value "0000" counts as no port chosen.
	 */
	static final String ATT_UNI_PORT       = "UniPort";
	/**
	 * A Boolean; a null value counts as false.
	 */
	static final String ATT_UNI_PORT_OK    = "UniPortOK";
	static final String ATT_UNI_PORT_VALUE = "UniPortValue";
	static final String ATT_UNI_PORT_INFO  = "UniPortInfo";
	static final String ATT_UNI_PORT_INFO_READY = "UniPortInfoReady";
	
	/**
	 * An AxxEnum; validation accepts only the values 1, 2, 4 and 5.
	 */
	static final String ATT_UNI_LAYER      = "UniLayer";
	static final String ATT_UNI_EDIT_LAYER = "UniEditLayer";             // Editable
	static final String ATT_UNI_DEF_PORT_PRIORITY     = "UniDefaultPortPriority";
	static final String ATT_UNI_L2CPMODE              = "L2CpMode";
	static final String ATT_UNI_FLOW_CLASSIFIC        = "UniFlowClassification";
	static final String ATT_UNI_BC_STORMPROT          = "UniBcStormProtection";
	static final String ATT_UNI_MC_STORMPROT          = "UniMcStormProtection";
	static final String ATT_UNI_BC_MAXPACKETS         = "UniBcMaxPackets";
	static final String ATT_UNI_MC_MAXPACKETS         = "UniMcMaxPackets";
	/**
	 * An Integer that must lie in C_VLAN_MIN..C_VLAN_MAX for the UNI page to be OK.
	 */
	static final String ATT_UNI_UNTAGGED_VLAN         = "UniUntaggedVlan";
	static final String ATT_UNI_BUNDLING              = "UniBundling";
	static final String ATT_UNI_DOT1AD_PORTTYPE       = "UniDot1adPortType";
	
	static final int L2CPMODE_SINGLE = 1;
	static final int L2CPMODE_RANGE  = 2;
	
	static final String ATT_L2CP_TUNNEL_MODE    = "L2cpTunnelMode";
	static final String ATT_UNI_L2CP_SETTINGS_SINGLE   = "UNI_L2CP_Settings_Single";
	/**
	 * Holds a UNIL2CPSettings whose validate result sets the UNI L2CP page to OK or ERROR.
	 */
	static final String ATT_UNI_L2CP_SETTINGS  = "UNI_L2CP_Settings";
	static final String ATT_UNI_L2CP_SETTINGS_ERR   = "UNI_L2CP_SettingsError";
	
	static final String ATT_ES_TYPE = "EsType";
	/**
	 * Must be non-empty and pass checkUniqueEVCIdentifier for the ES basic page to be OK.
	 */
	static final String ATT_ES_NAME = "EsName";
	static final String ATT_ES_DESCRIPTION = "EsDescription";
	static final String ATT_ES_CE_VLAN_PRES = "EsCeVlanPreservation";
	static final String ATT_ES_CE_COS_PRES = "EsCeCosPreservation";
	static final String ATT_ES_CE_IDCOS_PRES = "EsCeIdCosPreservation";
	static final String ATT_ES_UNI_CEVLANS_STATUS_READY = "EsUniCeVlanStatusReady";
	static final String ATT_ES_UNI_DEF_CEVLANS_EDITABLE = "EsUniDefaultCeVlansEditable";
	static final String ATT_ES_UNI_DEF_CEVLANS_ENABLED = "EsUniDefaultCeVlansEnabled";
	static final String ATT_ES_UNI_DEF_CEVLANS_SERV_ID = "EsUniDefaultCeVlansServiceId";
	static final String ATT_ES_UNI_CEVLANS_EDITABLE = "EsUniCeVlansEditable";
	/**
	 * Holds an ESAttribute that is validated only after the UNI selection has passed its own
	 * check.
	 */
	static final String ATT_ES_UNI_CEVLANS      = "EsUniCeVlans";
	static final String ATT_ES_UNI_CEVLANS_ERR  = "EsUniCeVlansError";
	/**
	 * Holds a UNISelectionTable; an empty add map leaves the ES UNI page ENABLED rather than
	 * ERROR.
	 */
	static final String ATT_ES_SELECTED_UNIS    = "EsSelectedUnis";
	static final String ATT_ES_CURRENT_UNI      = "EsCurrentUNI";
	static final String ATT_ES_UNI_BUNDLING     = "EsUniServiceMultiplexingBundling";
	static final String ATT_ES_UNI_FCP_ENCAP    = "EsUniExistingFcpEncapsulation";
	static final String ATT_ES_UNI_FREE_RL      = "EsUniFreeRateLimiterFunctions";
	static final String ATT_ES_UNI_STORMPROCTION= "EsUniStormProtection";
	static final String ATT_ES_UNI_BWP_ERR      = "EsUNI_BWP_Error";
	/**
	 * Holds the ES_BWPCosSettings checked on both BWP pages.
	 */
	static final String ATT_ES_UNI_BWPCOS       = "EsUNI_BWP_COS";
	static final String ATT_ES_CURRENT_BWP_UNI  = "EsCurrentBWPUNI";
	static final String ATT_ES_PBWP_TEMPLATE    = "EsPrivateBWPTemplate";
	static final String ATT_ES_PBWP_TEMPLATE_DATA = "EsPrivateBWPTemplateData";
	static final String ATT_ES_PBWP_TEMPLATE_READY = "EsPrivateBWPTemplateDataReady";
	static final String ATT_ES_BWP_VALIDATE     = "EsBWPValidationTemplates";
	static final String ATT_ES_BWP_VALIDATE_DATA  = "EsBWPValidationTemplatesData";
	static final String ATT_ES_BWP_VALIDATE_READY  = "EsBWPValidationTemplatesDataReady";
	static final String ATT_ES_FCP_L2CP_UNIS       = "FCP_L2CP_UNIList";
	static final String ATT_ES_FCP_L2CP_SETTINGS   = "FCP_L2CP_Settings";
	static final String ATT_ES_FCP_L2CP_SINGLE_SETTINGS   = "FCP_L2CP_Single_Settings";
	static final String ATT_ES_CURRENT_L2CP_UNI    = "EsCurrentL2CPUNI";
	static final String ATT_ES_L2CP_TUNNELING_MODE = "L2cpTunnellingMode";
	
	/**
	 * Inclusive bounds: 1 and 4094 pass, 0 and 4095 fail for the untagged UNI VLAN. The transport
	 * VLAN ID is checked only against C_VLAN_MAX and for being non-zero.
	 */
	static final int C_VLAN_MIN = 1;
	static final int C_VLAN_MAX = 4094;
	
	static final String ATT_ES_TRANPORTTYPE = "EsTransportType";
	static final String ATT_ES_TRANPORT     = "EsTransport";
	static final String ATT_ES_COS_MAPPING  = "EsCosMapping";
	static final String ATT_ES_COS_MAPPING_TO_802P = "EsCosMappingTo8021p";
	static final String ATT_ES_VLANID       = "EsVlanId";
	static final String ATT_ES_PUSH_VLAN_TAG= "EsPushVlanTag";
	/**
	 * Maps a transport port key, such as "1.0", to the VLAN IDs listed for that port.
	 */
	static final String ATT_TRANSPORT_MEMBER_VLANIDS       = "EsTransportMemberVlanIds";
}
