package no.dravivio.bs.esc.v2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.bs.esc.ES_BWPCosSettings;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxAttributeListEnum;
import no.dravivio.common.val.AxxBitInteger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.common.val.AxxString;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.im.common.CosValueGroups;
import no.dravivio.im.common.wfm.oldimpl.Committable;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.TableRef;

/**
 * Table of ingress bandwidth profiles per CoS value group for the UNI selected in the model. Rows
 * are cached in uniDataMap by UNI MOID, each entry a map of row MOID to AttributeList.
 */
public class ES_BWPCosSettingsImpl extends UNIContextTable implements ES_BWPCosSettings {
	
	private static final String ATTS_ID = "Id";
	
	public static final String ATTS_COS_VALUES			= "CosTypeValues";
	public static final String ATTS_COS_VALUES_0_to_31		= "CosTypeValues0to31";
	public static final String ATTS_COS_VALUES_32_to_63		= "CosTypeValues32to63";
	
	public static final String ATTS_INGRESS_BWP 		= "IngressBandwidthProfile";
	
	private static final String ATTS_BWP 				= "Bandwidth";
	private static final String ATTS_CTP 				= "ColourToPriorityMapping";
	private static final String ATTS_COS 				= "ClassOfService";
	
	public static final String ATTS_COS_LEVEL 			= "CoSLevel";
	
	public static final String ATTS_COS_PROFILE 		= "CosProfile";
	
	public static final String PP_KEY_NAME 				= "Name";
	public static final String PP_KEY_CBS 				= "Cbs";
	public static final String PP_KEY_CIR 				= "Cir";
	public static final String PP_KEY_EBS 				= "Ebs";
	public static final String PP_KEY_EIR 				= "Eir";
	public static final String PP_KEY_CM 				= "ColourMode";
	public static final String PP_KEY_CF 				= "CouplingFlag";
	public static final String PP_KEY_RA 				= "RedAdmission";
	public static final String ATT_IN_PPD 				= "IngressPPData";
	
	private static final String ATTS_INGRESS_TBL_REF 	= "IngressCosBWPs";
	private static final String ENUM_IN_BWP_INSTANCES 	= "INGRESS_BANDWIDTH_PROFILE_INSTANCES";
	
	
	/**
	 * There are no fixed columns, so getAllColumnNames returns an empty list.
	 */
	public static final String[] columns = {};


	public ES_BWPCosSettingsImpl(MOID ethServ, String name, String act) {
		super(name, act);
	}

	protected String getRowClassname() {
		return "no.dravivio.im.bs.esc.ESUNIBWPCOS";
	}
	
	public List<String> getAllColumnNames() {
		return Arrays.asList(columns);
	}
	
	public String getLabel() {
		return "BWP per CoS";
	}
	
	/**
	 * Maps the current selection key through the EsSelectedUnis add map to the UNI's Id. Returns
	 * null when nothing is selected or the key has no row.
	 */
	protected Object getCurrentSelectedUNI() {
		Object currentSelection = getModel().getValue("EsCurrentBWPUNI");
		if (currentSelection instanceof MOID) {
			UNISelectionTableImpl table = (UNISelectionTableImpl) getModel().getAttribute("EsSelectedUnis");
			AttributeList currentRow = (AttributeList) table.getAddMap().get(currentSelection);
			if (currentRow != null) {
				AxxAttributeListEnum currentUNIData = (AxxAttributeListEnum) currentRow.getValue("UNI");
				return (MOID) ((AttributeList) currentUNIData.getLabel()).getValue("Id");
			}
		}
		return null;
	}

	/**
	 * Rows are cached per UNI in uniDataMap, and a cached entry, even an empty one, is returned
	 * without asking the server again. Otherwise the sources are tried in order: no rows when
	 * TargetRateLimitation is 1 or 3 or the profile is "0"; rows read from the UNI when it is 2;
	 * and rows generated from the CoS profile when nothing was read. Returns an empty iterator
	 * when no UNI is selected.
	 */
	protected AxxIterator loadTable() {
		AxxIterator it = EmptyIterator.getInstance();
		// Cos Profile is defined depending on selected UNI
		Object currentSelection = getCurrentSelectedUNI();
		if (currentSelection instanceof MOID) {
			MOID selectedUNI = (MOID) currentSelection; 
			/** We should be able to calculate the table content:
				a) get Management server and a REF to the uni table, 
				b) look for unit with correct id, 
				c) Look at details of the unit and find the CoS profile 
				d) get the CoS values defined in the CoS profile
				e) generate correct table content
			 */
			Map /* MOID/AttributeList */ uniRows = (Map)uniDataMap.get(selectedUNI);
			if (uniRows != null) {
				return new AxxIteratorWrapper(uniRows.values());
			} else {
				boolean loadingOK = false;
				String err_msg = "";
				Object c_row = getModel().getValue("EsCurrentBWPUNI");
				if (c_row instanceof MOID) {
					UNISelectionTableImpl table = (UNISelectionTableImpl) getModel().getAttribute("EsSelectedUnis");
					AttributeList currentRow = (AttributeList) table.getAddMap().get(c_row);
					if (currentRow != null) {
						AxxEnum trl = (AxxEnum) currentRow.getValue("TargetRateLimitation");
						Integer evc_cnt = (Integer) currentRow.getValue("NoOfConfiguredEVCs");
						// Load data from existing UNI:
						if ((trl.value() == 1) || (trl.value() == 3)) {
							HashMap zero_rows = new HashMap();
							uniDataMap.put(selectedUNI, zero_rows);
							it = new AxxIteratorWrapper(zero_rows.values());
							loadingOK = true;
						} else {
							// UNI COS (if any data is available)
							// if TRL = UNI_COS, read values from existing UNI
							if (trl.value() == 2) {
								// check for selected profile
								AxxStringEnum cosEnum = (AxxStringEnum) currentRow.getValue(ATTS_COS_PROFILE);
								// check if data defined on selected UNI
								if (cosEnum.value().equals("0")) {
									HashMap zero_rows = new HashMap();
									uniDataMap.put(selectedUNI, zero_rows);
									it = new AxxIteratorWrapper(zero_rows.values());
									loadingOK = true;
								} else {
									MOID profileMoid = null;
									AxxEnum eProfileType = null;
									try {
										profileMoid = getCosProfileMoid(currentRow);
										eProfileType = (AxxEnum)getManagementServer().getAttribute(profileMoid, "CosType");
									} catch (Exception e) {
										e.printStackTrace();
									}
									HashMap /* MOID-AttributeList */ read_rows = readGroupsFromUNI(selectedUNI, currentRow, eProfileType);
									// An empty read falls through to generating rows from the
									// profile; the warning is logged only when the UNI reports
									// configured EVCs.
									if (read_rows.size() > 0) {
										uniDataMap.put(selectedUNI, read_rows);
										it = new AxxIteratorWrapper(read_rows.values());
										loadingOK = true;
									} else {
										if (evc_cnt.intValue() > 0) {
											log.warn("Reportend EVC_COUNT>0 & TRL_UNI_COS, but no groups found for UNI!");
										}
									}
								}
							}
						}
						// generate data from the profile
						if (! loadingOK) {
							// Linked so that rows keep the profile's value order.
							HashMap /* MOID-AttributeList */ generated_rows = new LinkedHashMap();
							try {
								ContId contId = getContraintContainerId();
		
								// check if COS profile is selected for the current UNI
								MOID profileMoid = getCosProfileMoid(currentRow);
								
								// When no profile matches the selected name, no rows are
								// generated, and the empty map is still cached.
								if (profileMoid != null) {
									//Prerequisites: Selected UNI, Profile, TRL!=UNI COS, Profile, profileMoid, Profile Type
									// Is this COS (Pre IM_1.4.0) or DSCP (IM 1.4.0++) profile?
									boolean bDSCPSupported = getManagementServer().getFeatures(selectedUNI, false).isEnabled("model_1_4_0");
									
									if(bDSCPSupported){
										
										// Range 0 reads the older CosValueGroup table and range 1
										// the first DSCP range; only profile type 4 also reads
										// range 2 into the 32-63 column.
										int iValueType = 0;
										
										AxxEnum eProfileType = (AxxEnum) getManagementServer().getAttribute(profileMoid, "CosType");
										if(eProfileType.value() == 4){
											//DSCP-range-border must be determined
											iValueType = 1;//default value: first byte
										}
										CosValueGroups cvg = readGroupsFromProfile(profileMoid, eProfileType, iValueType);
										CosValueGroups cvg2 = null;
										if(eProfileType.value() == 4){
											//load also second byte
											cvg2 = readGroupsFromProfile(profileMoid, eProfileType, (iValueType +1));
										}
										int cvg_values[] = cvg.getValue();
										// Value i of the second range is paired with value i of
										// the first, so cvg2 must hold at least as many values as
										// cvg. Otherwise indexing throws, and only the rows built
										// so far are kept.
										for (int i = 0; i < cvg_values.length; i++) {
											AttributeList newRow = new AttributeList();
											String oid = profileMoid.getObjectId().toString();
											// Row ids extend the profile's object id with the
											// value index, so profile "7" gives "7.0", "7.1" and
											// so on. They keep the profile's class and resource
											// id.
											String rowOid = oid + "." + i;
											MOID rowId = new MOID(profileMoid.getClassname(), rowOid, profileMoid.getResourceId());
											newRow.add(ATTS_ID, rowId);
											newRow.add(ATTS_COS_VALUES_0_to_31, new NastyHack(new CosValueGroups(new int[] { cvg_values[i] }).toString(), new AxxInteger(cvg_values[i])));
											if(cvg2 != null){
												int cvg_values2[] = cvg2.getValue();
												newRow.add(ATTS_COS_VALUES_32_to_63, new NastyHack(new CosValueGroups(new int[] { cvg_values2[i] }, 1).toString(), new AxxInteger(cvg_values2[i])));
											} else {
												newRow.add(ATTS_COS_VALUES_32_to_63, new NastyHack("", null));
											}
											AxxStringEnum bwp = new AxxStringEnum(ENUM_IN_BWP_INSTANCES, contId);
											newRow.add(ATTS_INGRESS_BWP, bwp);
											//TODO shouln't this be default set by the UNIContextTable?
											newRow.add(ATTS_COS_LEVEL, new AxxEnum("PRIORITY_LEVELS", contId));
											// A null profile value always yields the private
											// defaults here.
											newRow.set(ATT_IN_PPD, createPPDefaultValues(selectedUNI, null, "IngressBWPLink"));
											generated_rows.put(rowId, newRow);
										}
									} else {
										//load an process CoS Values
										CosValueGroups cvg = readGroupsFromProfile(profileMoid);
										int cvg_values[] = cvg.getValue();
										for (int i = 0; i < cvg_values.length; i++) {
											AttributeList newRow = new AttributeList();
											String oid = profileMoid.getObjectId().toString();
											String rowOid = oid + "." + i;
											MOID rowId = new MOID(profileMoid.getClassname(), rowOid, profileMoid.getResourceId());
											newRow.add(ATTS_ID, rowId);
											newRow.add(ATTS_COS_VALUES, new CosValueGroups(new int[] { cvg_values[i] }));
											AxxStringEnum bwp = new AxxStringEnum(ENUM_IN_BWP_INSTANCES, contId);
											newRow.add(ATTS_INGRESS_BWP, bwp);
											newRow.add(ATTS_COS_LEVEL, new AxxEnum("PRIORITY_LEVELS", contId));
											newRow.set(ATT_IN_PPD, createPPDefaultValues(selectedUNI, null, "IngressBWPLink"));
											generated_rows.put(rowId, newRow);
										}
									}									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// This table should be reread if the TRL/profile changes !!!!!
							uniDataMap.put(selectedUNI, generated_rows);
							it = new AxxIteratorWrapper(generated_rows.values());
							loadingOK = true;
						}
					} else {
						err_msg = "Not able to get data for the selected UNI (from ENUM)";
					}
				}
				// Logged only when the current selection is not a MOID or has no row in
				// EsSelectedUnis.
				if (! loadingOK) {
					log.error("Unable to load BWP_COS_SETTINGS:"+err_msg);
				}
			}
		}
		
		return it;
	}
	
	/**
	 * Scans the Ethernet service's CosProfile table in batches of ten. Returns the MOID of the
	 * first row whose CosProfileName equals the selected profile label, or null when none does.
	 */
	private MOID getCosProfileMoid(AttributeList currentRow) throws OperationException, MBeanException, ClassNotFoundException {
		MOID profile = null;
		AxxStringEnum cosEnum = (AxxStringEnum) currentRow.getValue(ATTS_COS_PROFILE);
		MOID eth = getEthernetServiceMoid();
		TableRef tblRef = (TableRef) getManagementServer().getAttribute(eth, ATTS_COS_PROFILE);
		
		AxxMBTableMBean tbl = (AxxMBTableMBean) MBeanProxy.createInstance(tblRef.getMoid(), getManagementServer());
		AxxIterator tblIt = tbl.getRowIterator(null);
		boolean run = true;
		while(tblIt.hasNext() && run) {
			Object[] next_n = tblIt.next_n(10);
			for (int i = 0; i < next_n.length && run; i++) {
				MoAttributeList row = (MoAttributeList) next_n[i];
				String identifier = ((AxxString) row.getValue("CosProfileName")).value();
				if (identifier.equals(cosEnum.getLabel())) {
					profile = row.getMOID();
					run = false;
				}
			}
		}
		tblIt.close();
		return profile;
	}
	
	private MOID getEthernetServiceMoid() {
		RID rid = getModel().getResourceId();
		return new MOID("no.dravivio.im.vines.es.EthernetServicesHandler", "310", rid);
	}

	/**
	 * Returns rows from the UNI's IngressCosBWPs table in table order, keyed by their MOIDs. An
	 * empty map means one of these: the UNI's TargetRateLimitation is not 2, the profiles differ,
	 * the UNI has no such table, or reading failed before any row. Callers then generate rows from
	 * the profile.
	 */
	private HashMap /* MOID-AttributeList */ readGroupsFromUNI(MOID selectedUNI, AttributeList currentRow, AxxEnum eProfileType) {
		HashMap holder = new LinkedHashMap();
		// attributes to read differ between CoS and DSCP.
		String[] cols;
		boolean bDSCPSupported = getManagementServer().getFeatures(selectedUNI, false).isEnabled("model_1_4_0");
		if(bDSCPSupported){
			cols = new String[]{ATTS_COS_VALUES_0_to_31, ATTS_COS_VALUES_32_to_63, ATTS_BWP, ATTS_COS};
		}else {
			//prior to IM_1.4
			cols = new String[]{ATTS_COS_VALUES, ATTS_BWP, ATTS_COS};
		}
		try {
			// TODO: This is the first place where profile = Ingress OR EGRESS must be determined
			// AND the selected row, correct column must be returned

			//Does TRL & Profile match?
			AxxEnum trlOnUni = (AxxEnum)getManagementServer().getAttribute(selectedUNI, "TargetRateLimitation");
			if (trlOnUni.value() != 2) {
				return holder;
			}
			AxxStringEnum curr_prof = (AxxStringEnum)getManagementServer().getAttribute(selectedUNI, "UniCosProfile");
			AxxStringEnum new_prof = (AxxStringEnum)currentRow.getValue(ATTS_COS_PROFILE);
			// A profile missing on either side counts as a match.
			if ((curr_prof == null) || (new_prof == null) || ((curr_prof != null) && (new_prof != null) && (curr_prof.value().equals(new_prof.value())))) {
				// profile matches
				// Tries to load data from correct attribute:
				TableRef ingr = (TableRef) getManagementServer().getAttribute(selectedUNI, ATTS_INGRESS_TBL_REF);
				if (ingr.getMoid() != null) {
					AxxMBTableMBean ingrTable = (AxxMBTableMBean) MBeanProxy.createInstance(ingr.getMoid(), getManagementServer());
					
					// TODO: Get CoS-TypeValue (1.4) table indexes between 0-31 or 32-63!

					AxxIterator ingrIt = ingrTable.getRowIterator(cols);
					while(ingrIt.hasNext()) {
						Object[] next_n = ingrIt.next_n(10);
						for (int i = 0; i < next_n.length; i++) {
							MoAttributeList next_row = (MoAttributeList) next_n[i];
							AxxStringEnum bwpAtt = (AxxStringEnum)next_row.getValue(ATTS_BWP);
							AttributeList newRow = new AttributeList();
							
							newRow.add(ATTS_ID, next_row.getMOID());
								if(bDSCPSupported){
									AxxInteger cosValueType0to31 = (AxxInteger)next_row.getValue(ATTS_COS_VALUES_0_to_31);
									AxxInteger cosValueType32to63 = (AxxInteger)next_row.getValue(ATTS_COS_VALUES_32_to_63);
									newRow.add(ATTS_COS_VALUES_0_to_31, new NastyHack(new CosValueGroups(new int[] { cosValueType0to31.value() }).toString(), cosValueType0to31));
									// Only profile type 4 fills the 32-63 column; other types get
									// empty text and no value.
									if(eProfileType.value() == 4){
										newRow.add(ATTS_COS_VALUES_32_to_63, new NastyHack(new CosValueGroups(new int[] { cosValueType32to63.value() }, 1).toString(), cosValueType32to63));
									} else {
										newRow.add(ATTS_COS_VALUES_32_to_63, new NastyHack("", null));
									}									
								} else {
									//prior to IM 1.4
									AxxInteger cosValueType = (AxxInteger)next_row.getValue(ATTS_COS_VALUES);
									newRow.add(ATTS_COS_VALUES, new CosValueGroups(new int[] { cosValueType.value() }));
								}								
			
							newRow.add(ATTS_INGRESS_BWP, bwpAtt);
							// Passing the row's profile lets a "zzzz" row load the UNI's current
							// private data.
							newRow.set(ATT_IN_PPD, createPPDefaultValues(selectedUNI, bwpAtt, "IngressBWPLink"));
							AxxEnum cosLevel = (AxxEnum)next_row.getValue(ATTS_COS);
							newRow.add(ATTS_COS_LEVEL, cosLevel);
							//result is: CoSLevel, PPD, IngrBWP, CoSTypeVal, MOID
							holder.put(next_row.getMOID(), newRow);
						}
					}
					ingrIt.close();
					
				}
			}
			
		} catch (Exception e) {
			// Rows read before a failure are still returned.
			log.error("readGroupsFromUNI "+selectedUNI, e);
		}
		// We will be here even if nothing is read...
		return holder;
	}
	
	//TODO: To be deleted after verification that uniDataMap is really taken into account when BWP_COS_SETTINGS is initiated.
	private CosValueGroups readGroupsFromProfile(MOID profile_moid) {
		CosValueGroups cvg = new CosValueGroups();
		try {
			TableRef tblRef = (TableRef) getManagementServer().getAttribute(profile_moid, "CosValueGroup");
			AxxMBTableMBean tbl = (AxxMBTableMBean) MBeanProxy.createInstance(tblRef.getMoid(), getManagementServer());
			AxxIterator tblIt = tbl.getRowIterator(null);
			// use array of integers...
			ArrayList vHolder = new ArrayList();
			while(tblIt.hasNext()) {
				Object[] next_n = tblIt.next_n(10);
				for (int i = 0; i < next_n.length; i++) {
					MoAttributeList row = (MoAttributeList) next_n[i];
					AxxInteger cosValueType = (AxxInteger) row.getValue(ATTS_COS_VALUES);
					vHolder.add(new Integer(cosValueType.value()));
				}
			}
			tblIt.close();
			int[] attrValue = new int[vHolder.size()];
			for (int i = 0; i < attrValue.length; i++) {
				Integer v = (Integer)vHolder.get(i);
				attrValue[i] = v.intValue();
			}
			cvg = new CosValueGroups(attrValue);
		} catch (Exception e) {
			log.error("ES_BWPCosSettingsreadGroupsFromProfile", e);
		}
		return cvg;
	}
	
	/**
	 * iBitRange 0 reads CosTypeValues from CosValueGroup. Ranges 1 and 2 read the 0-31 and 32-63
	 * DSCP values from DscpCosValueGroup. On any failure an empty CosValueGroups is returned,
	 * which yields no rows.
	 */
	private CosValueGroups readGroupsFromProfile(MOID profile_moid, AxxEnum eProfileType, int iBitRange) {
		CosValueGroups cvg = new CosValueGroups();
		try {
			String strTableRef = null;
			String strAttributeName = null;
			
			//Determine which attribute (CoS value) range needs to be read.
			switch (iBitRange){
				case 0: 
					//prior to IM 1.4
					//values are coPOS (0-7) - get values from table "CosValueGroup"
					strAttributeName = "CosTypeValues";
					strTableRef = "CosValueGroup";
					break;
				case 1: 
					//IM 1.4
					//values are DSCPs (0-63) -get first byte since eProfileType==DSCP
					strAttributeName = "DscpCosTypeValues0to31";
					strTableRef = "DscpCosValueGroup";
					break;
				case 2:
					//IM 1.4
					//values are DSCPs (0-63) - get second byte since eProfileType==DSCP
					strAttributeName = "DscpCosTypeValues32to63";
					strTableRef = "DscpCosValueGroup";
					break;
			}
			
			
			TableRef tblRef = (TableRef) getManagementServer().getAttribute(profile_moid, strTableRef);
			AxxMBTableMBean tbl = (AxxMBTableMBean) MBeanProxy.createInstance(tblRef.getMoid(), getManagementServer());
			AxxIterator tblIt = tbl.getRowIterator(null);
			// use array of integers...
			ArrayList vHolder = new ArrayList();
			while(tblIt.hasNext()) {
				Object[] next_n = tblIt.next_n(10);
				for (int i = 0; i < next_n.length; i++) {
					MoAttributeList row = (MoAttributeList) next_n[i];
					
					Object o = row.getValue(strAttributeName);
					// Values that are neither AxxInteger nor AxxBitInteger are skipped, so the
					// result can be shorter than the table.
					if (o instanceof AxxInteger) {
						// dscp AND NO dscp must be possible to use
						AxxInteger cosValueType = (AxxInteger)row.getValue(strAttributeName);
						vHolder.add(new Integer(cosValueType.value()));
					} else if (o instanceof AxxBitInteger) {
						// DSCP
						AxxBitInteger cosValueType = (AxxBitInteger)row.getValue(strAttributeName);
						vHolder.add(new Integer((int)cosValueType.value()));
					}							
				}
			}
			tblIt.close();
			int[] attrValue = new int[vHolder.size()];
			for (int i = 0; i < attrValue.length; i++) {
				Integer v = (Integer)vHolder.get(i);
				attrValue[i] = v.intValue();
			}
			cvg = new CosValueGroups(attrValue);
		} catch (Exception e) {
			log.error("ES_BWPCosSettingsreadGroupsFromProfile", e);
		}
		return cvg;
	}

	/**
	 * Loads the current UNI's rows if nothing is cached, then checks each cached UNI until the
	 * first error. The message, or null when all checks pass, is stored in EsUNI_BWP_Error. Any
	 * exception is logged and counts as invalid.
	 */
	public boolean validate() {
		try {
			String err_msg = null; //return value
			String uni_id = null;
			if (uniDataMap.size() == 0) {
				loadTable();
			}
			Iterator /* MOID */ iter = uniDataMap.keySet().iterator();
			while(iter.hasNext() && (err_msg == null)) {
				Object key = iter.next();
				Map /* MOID/AttributeList */ next_uni_bwp_cos = (Map) uniDataMap.get(key);
				// UNIs with no rows are not checked.
				if (next_uni_bwp_cos.size() > 0) {
					err_msg = validateCirEirPerUNI((MOID)key, next_uni_bwp_cos);
				}
				if (err_msg != null) {
					uni_id = Committable.prettyPrint(key);
					err_msg = "BWP Assigment per CoS validation failed for "+uni_id+"\n  - "+err_msg;
				}
			}
			getModel().set("EsUNI_BWP_Error", err_msg);
			return (err_msg == null);
		} catch (Exception e) {
			log.error("Validation failed", e);
			return false;
		}
		
	}
	
	/**
	 * Sums the CIR and EIR of every row in next_uni_bwp_cos and checks them against the port rate.
	 * The limit and the used CIR come from the EsSelectedUnis row whose UNI is moid.
	 * Units follow the default, where 100000 stands for 100 Mbps: a GE port with a UNIUtil limit
	 * of 1000 gets 1000000, and an XGE port gets 10000000.
	 */
	private String validateCirEirPerUNI(MOID moid, Map next_uni_bwp_cos) {
		// make sure that next_uni_bwp_cos contains data!
		Integer used_in_cir = new Integer(2000);
		int limit = 100000;
		int remaining = limit; //100 Mbps 
		// get the selection row of the UNI and check the remaining CIR space
        UNISelectionTableImpl table = (UNISelectionTableImpl) getModel().getAttribute("EsSelectedUnis");
        for (Iterator rows = table.getAddMap().values().iterator(); rows.hasNext();) {
                AttributeList currentRow = (AttributeList) rows.next();
                if (moid.equals(UNISelectionTableImpl.uniOf(currentRow))) {
        			AxxAttributeListEnum currentUNIData = (AxxAttributeListEnum) currentRow.getValue("UNI");
                	String portType = (String) ((AttributeList) currentUNIData.getLabel()).getValue("PortType");
                	if (portType != null && "GE".equals(portType)) {
                		limit = 1000*UNIUtil.getLimitbyUNI(currentUNIData, getModel());
                		remaining = limit;
                	}
                	if (portType != null && "XGE".equals(portType)) {
                		limit = 10000000;
                		remaining = 10000000;
                	}
                    used_in_cir = (Integer)currentRow.getValue("UsedIngressCir");
                    // Example: a limit of 100000 and a UsedIngressCir of 30000 leave remaining at
                    // 70000. UsedIngressCir must be present, or the unboxing throws and validate
                    // counts the exception as invalid.
                    remaining -= used_in_cir.intValue();
                }
        }
		// selected BWP should fix maximum value equal to minimum between Root Trl and those of the remaining plus the one selected
		
		int in_cir = 0;
		int in_eir = 0;
		int eg_cir = 0;
		int eg_eir = 0;
		
		Iterator iter = next_uni_bwp_cos.values().iterator();
		while(iter.hasNext()) {
			AttributeList next_cos_group = (AttributeList) iter.next();
			if (next_cos_group != null) {
				int cirVal = 0;
				int eirVal = 0;
				AxxStringEnum bwp = (AxxStringEnum)next_cos_group.getValue(ATTS_INGRESS_BWP);
				String bwp_name = bwp.value();
				// Rows whose profile is "NA" or "0" add nothing to the sums.
				if (!("NA".equals(bwp_name) || ("0".equals(bwp_name)))) {
					// A "zzzz" row takes its CIR and EIR from its own ATT_IN_PPD map; a row without
					// that map adds zero.
					if ("zzzz".equals(bwp_name)) {
						// get data from PP_KEY
						Map pp_data = (Map) next_cos_group.getValue(ATT_IN_PPD);
						if (pp_data != null) {
							cirVal = ((AxxInteger)pp_data.get(PP_KEY_CIR)).value();
							eirVal = ((AxxInteger)pp_data.get(PP_KEY_EIR)).value();
						}
					} else {
						// Look at BWP -> get correct values
						getModel().set("EsBWPValidationTemplates", bwp);
						try {
							MOID queryMoid = new MOID("no.dravivio.im.tech.es.BandwidthProfile", null, getModel().getResourceId());
					// Find MBean in active IM and get attr with specified value
							MOIDList queryRes = getModel().getManagementServer().queryMBeans(queryMoid);
							MOID bwpMoid = null;
			
							// Reads the attributes of each BandwidthProfile in the resource until
							// one has a matching Name; with no match the row adds zero.
							for (int i = 0; i < queryRes.size(); i++) {
								bwpMoid = queryRes.get(i);
								String atts[] = {PP_KEY_NAME,
										PP_KEY_CIR,
										PP_KEY_CBS,
										PP_KEY_EIR,
										PP_KEY_EBS,
										PP_KEY_CM,
										PP_KEY_CF,
										PP_KEY_RA};
								
								AttributeList list = getManagementServer().getAttributes(bwpMoid, atts);
								if (list.getValue(PP_KEY_NAME).toString().equals(bwp.toString())){	
									cirVal = ((AxxInteger)list.getValue(PP_KEY_CIR)).value();
									eirVal = ((AxxInteger)list.getValue(PP_KEY_EIR)).value();
									break;
								}
							}
							
						} catch (Exception ex){
							ex.printStackTrace();
							Map bwp_data = (Map) getModel().getValue("EsBWPValidationTemplatesData");
							cirVal = ((AxxInteger)bwp_data.get(PP_KEY_CIR)).value();
							eirVal = ((AxxInteger)bwp_data.get(PP_KEY_EIR)).value();
						}
					}
				}
				AxxEnum direction = new AxxEnum(1); //TODO should get real value from table
				if (direction.value() == 1) {
					in_cir += cirVal;
					in_eir += eirVal;
				} else {
					eg_cir += cirVal;
					eg_eir += eirVal;
				}
			}
		}
		String err_msg = null;
		String dir = "Ingress";
		// The checks run in this order and only the first failure is reported: ingress CIR+EIR
		// against limit, egress CIR+EIR against limit, then ingress CIR alone against remaining.
		// With remaining at 70000, two rows of CIR 40000 and EIR 0 pass the first test (80000 is
		// not above 100000) but fail the third.
		if ((in_cir + in_eir) > limit) {
			err_msg = "CIR+EIR is above the maximum rate of the port";
			dir = "Ingress";
		} else if ((eg_cir + eg_eir) > limit) {
			err_msg = "CIR+EIR is above the maximum rate of the port";
			dir = "Egress";
		} else if (in_cir > remaining) {
			err_msg = "CIR is above the remaining CIR capacity of the UNI";
			dir = "Ingress";
		}
		if (err_msg != null) {
			err_msg = "Invalid "+dir+" BWP parameters: "+err_msg;
		}
		return err_msg;
	}

	/**
	 * Replaces the profile enums of every cached row while holding uniDataMap's monitor.
	 */
	public void updateProfileEnumerators() {
		synchronized(uniDataMap) {
			Map /* MOID/AttributeList */ uni_rows;
			Iterator /* MOID */ keyIter = uniDataMap.keySet().iterator();
			while(keyIter.hasNext()) {
				Object key = keyIter.next();
				uni_rows = (Map) uniDataMap.get(key);
				Iterator /* AttributeList */ uniRowIter = uni_rows.values().iterator();
				while(uniRowIter.hasNext()) {
					AttributeList next_uni_row = (AttributeList) uniRowIter.next();
					// Replace BWP, INGRESS BWP & CPM
					refreshProfileEnum(next_uni_row, ATTS_BWP);
					refreshProfileEnum(next_uni_row, ATTS_INGRESS_BWP);
					refreshProfileEnum(next_uni_row, ATTS_CTP);
				}
			}
		}
	}
	
	/**
	 * Swaps the value for a new AxxStringEnum with the same value, constraint and container.
	 * Values without a constraint id, and "NA", are left as they are.
	 */
	private void refreshProfileEnum(AttributeList attList, String att) {
		AxxStringEnum enum_val = (AxxStringEnum)attList.getValue(att);
		if (enum_val != null) {
			String cnstr_id = enum_val.getConstraintId();
			// only update enum if used in IM environment.
			if ((cnstr_id != null) && ( ! "NA".equals(enum_val.value()))) {
				AxxStringEnum new_val = new AxxStringEnum(enum_val.value(), cnstr_id, enum_val.getContainerId());
				attList.removeAttribute(att);
				attList.add(att, new_val);
			}
		}
	}
	
	/**
	 * Only a profile value of "zzzz" loads the UNI's private profile through the AttRef in
	 * ref_att. Otherwise, or if that load throws, the map gets defaults: the name "private", CIR
	 * and EIR of 0, and the enum defaults of the constraint container.
	 */
	private Map createPPDefaultValues(MOID uni_moid, AxxStringEnum bwp_val, String ref_att) {
		Map /*String/AxxValue*/ dataHolder = new HashMap();
		boolean data_added = false;
		if ((bwp_val != null) && ((bwp_val).value() != null) && ((bwp_val).value().equals("zzzz"))) {
			try {
				String pbwp_atts[] = {PP_KEY_NAME, PP_KEY_CBS,
						PP_KEY_CIR, PP_KEY_EBS, PP_KEY_EIR,
						PP_KEY_CM, PP_KEY_CF, PP_KEY_RA};
				AttRef bwp_data_ref = (AttRef) getManagementServer().getAttribute(uni_moid, ref_att);
				AttributeList pp_data = getManagementServer().getAttributes(bwp_data_ref.getMoid(), pbwp_atts);
				for (int i=0; i < pbwp_atts.length; i++) {
					dataHolder.put(pbwp_atts[i], pp_data.getValue(pbwp_atts[i]));
				}
				data_added = true;
			} catch (Throwable t) {
				log.warn("Unable to load current private BWP data for "+uni_moid, t);
			}
		}
		if (! data_added) {
			// If no data available...
			ContId contId = getContraintContainerId();
			dataHolder.put(PP_KEY_NAME, "private");
			dataHolder.put(PP_KEY_CIR, new AxxInteger(0l));
			dataHolder.put(PP_KEY_CBS, new AxxEnum("BURST_SIZE", contId));
			dataHolder.put(PP_KEY_EIR, new AxxInteger(0l));
			dataHolder.put(PP_KEY_EBS, new AxxEnum("BURST_SIZE", contId));
			dataHolder.put(PP_KEY_CM, new AxxEnum("COLOUR_MODE", contId));
			dataHolder.put(PP_KEY_CF, new AxxEnum("COUPLING_FLAG", contId));
			dataHolder.put(PP_KEY_RA, new AxxEnum("RED_ADMISSION", contId));
		}
		return dataHolder;
	}
		
}
