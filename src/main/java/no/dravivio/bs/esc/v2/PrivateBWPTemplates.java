/*
 * Model attribute that offers bandwidth-profile templates as a selectable enum and publishes the
 * chosen template's parameters into the model. The constructor builds the choices from the
 * BANDWIDTH_PROFILE_INSTANCES enum without "zzzz", then selects "0" through setValue. Each
 * setValue brackets the write of the parameter map to dataAttribute between setting
 * booleanAttribute to false and then true. The parameters come from readTempalteData, which caches
 * one map per template key in templateData.
 */
package no.dravivio.bs.esc.v2;

import java.util.HashMap;

import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.common.val.AxxStringEnumConstraint;
import no.dravivio.im.common.wfm.oldimpl.ModelAttribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;

public class PrivateBWPTemplates extends ModelAttribute {
 
    public static final String PP_KEY_NAME = "Name";
    public static final String PP_KEY_CBS = "Cbs";
    public static final String PP_KEY_CIR = "Cir";
    public static final String PP_KEY_EBS = "Ebs";
    public static final String PP_KEY_EIR = "Eir";
    public static final String PP_KEY_CM = "ColourMode";
    public static final String PP_KEY_CF = "CouplingFlag";
    public static final String PP_KEY_RA = "RedAdmission";

    /**
     * Maps each template key string to a HashMap of its parameters, keyed by the PP_KEY_* names.
     */
    private HashMap templateData = new HashMap();
    /**
     * These are the names of the model attributes that setValue writes: a ready flag and the
     * parameter map.
     */
    private String booleanAttribute = null;
    private String dataAttribute = null;
    
    public PrivateBWPTemplates(MOID ethServ, String name, String actGroup, String boolAtt, String dataAtt) {
        super(name, actGroup, null);
        booleanAttribute = boolAtt;
        dataAttribute = dataAtt;
        // init ends with a call to the overridden setValue. That method writes the model
        // attributes only when a model is attached and otherwise just stores the value.
        init(ethServ);
    }

    private void init(MOID ethServ) {
        // Offer all bandwidth profile instances except the private "zzzz" one
        ContId contId = new ContId(ethServ.getResourceId().getId());
        AxxStringEnum bwpProfiles = new AxxStringEnum("BANDWIDTH_PROFILE_INSTANCES", contId);
        AxxStringEnumConstraint bwpTemplatesConstraint = new AxxStringEnumConstraint();
        AxxStringEnumConstraint bwp_instances = bwpProfiles.getConstraint();
        if (bwp_instances != null) {
            AxxStringEnum[] values = bwp_instances.getAxxValueSet();
            for (int i = 0; i < values.length; i++) {
                if (!"zzzz".equals(values[i].value())) {
                    bwpTemplatesConstraint.addValue(values[i].value(), values[i].getLabel(), values[i].getDescription());
                }
            }
        }
        AxxStringEnum bwpTemplates = new AxxStringEnum();
        bwpTemplates.setDynamicConstraint(bwpTemplatesConstraint);
        // The initial key "0" makes readTempalteData return the private default parameters without
        // a server query.
        bwpTemplates.setValue("0");
        setValue(bwpTemplates);
    }

    
    public void setValue(Object data) {
        if(getModel() != null){
            // Setting the flag to false before writing the data and back to true after it signals
            // when the parameter map is complete.
            getModel().set(booleanAttribute, Boolean.FALSE);
            getModel().set(dataAttribute, readTempalteData(data));
            getModel().set(booleanAttribute, Boolean.TRUE);
        }
        super.setValue(data);
    }

    private HashMap readTempalteData(Object data) {
        AxxStringEnum value = (AxxStringEnum) data;
        // An entry is stored only when the server read succeeds, so a failed key is queried again.
        HashMap dataHolder = (HashMap) templateData.get(value.value());
        if (dataHolder == null) {
            dataHolder = new HashMap();
            // Keys "0" and "zzzz" take the defaults branch; every other key is looked up on the
            // server.
            if (!"0".equals(value.value()) && !"zzzz".equals(value.value())) {
                try {
                    MOID queryMoid = new MOID("no.dravivio.im.tech.es.BandwidthProfile", null, getModel().getResourceId());
                    MOIDList queryRes = getModel().getManagementServer().queryMBeans(queryMoid);
                    MOID bwpMoid = null;
                    // Scans all BandwidthProfile MBeans under the model's resource and picks the
                    // first whose index part equals the selected key.
                    for (int i = 0; i < queryRes.size() && bwpMoid == null; i++) {
                        MOID next = queryRes.get(i);
                        if (value.value().equals(MOIDUtil.getIndexPart(next))) {
                            bwpMoid = next;
                        }
                    }
                    
                    String[] bwpAtts = {PP_KEY_NAME, PP_KEY_CIR, PP_KEY_CBS, PP_KEY_EIR, PP_KEY_EBS, PP_KEY_CM, PP_KEY_CF, PP_KEY_RA};
                    AttributeList list = getManagementServer().getAttributes(bwpMoid, bwpAtts);
                    dataHolder.put(PP_KEY_NAME, list.getValue(PP_KEY_NAME));
                    dataHolder.put(PP_KEY_CIR, list.getValue(PP_KEY_CIR));
                    dataHolder.put(PP_KEY_CBS, list.getValue(PP_KEY_CBS));
                    dataHolder.put(PP_KEY_EIR, list.getValue(PP_KEY_EIR));
                    dataHolder.put(PP_KEY_EBS, list.getValue(PP_KEY_EBS));
                    dataHolder.put(PP_KEY_CM, list.getValue(PP_KEY_CM));
                    dataHolder.put(PP_KEY_CF, list.getValue(PP_KEY_CF));
                    dataHolder.put(PP_KEY_RA, list.getValue(PP_KEY_RA));
                        
                } catch (Exception ex) {
                    log.error("readTempalteData", ex);
                    // On failure the model receives an empty map, and nothing is cached for the
                    // key.
                    return dataHolder;
                }
            } else {
                // The defaults use the name "private", zero CIR and EIR, and enums built from the
                // attribute's constraint container.
                ContId contId = getContraintContainerId();
                dataHolder.put(PP_KEY_NAME, "private");
                dataHolder.put(PP_KEY_CIR, new AxxInteger(0L));
                dataHolder.put(PP_KEY_CBS, new AxxEnum("BURST_SIZE", contId));
                dataHolder.put(PP_KEY_EIR, new AxxInteger(0L));
                dataHolder.put(PP_KEY_EBS, new AxxEnum("BURST_SIZE", contId));
                dataHolder.put(PP_KEY_CM, new AxxEnum("COLOUR_MODE", contId));
                dataHolder.put(PP_KEY_CF, new AxxEnum("COUPLING_FLAG", contId));
                dataHolder.put(PP_KEY_RA, new AxxEnum("RED_ADMISSION", contId));
            }
            templateData.put(value.value(), dataHolder);
        }
        return dataHolder;
    }
}
