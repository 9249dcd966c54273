/*
 * Builds one simulated network element in a SimManagementServer. The static build call creates an
 * instance, registers enum constraints in the ConstraintContainer of its ContId, then adds managed
 * objects, tables and rows, and returns the NE's MOID. Every MOID made here shares the instance's
 * RID. The enum values made by e and s share its ContId, so the enum ids they name are the ones
 * registered by constraints. The objects cover the equipment type, three features of which two are
 * enabled, CoS profiles with value-group tables, two bandwidth profiles, and ports with their LAG.
 * They also cover two UNIs, each with a private bandwidth profile, VLAN-to-EVC settings and an
 * ingress table, plus an EVC and four software banks, each marked active and holding bytes of its
 * id and version.
 */
package no.dravivio.sim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import no.dravivio.common.config.ConstraintContainer;
import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxBitInteger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.common.val.AxxString;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.common.val.AxxStringEnumConstraint;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.TableRef;

/**
 * Stand-in for a network element: builds the managed objects of one simulated NE of equipment type
 * SIM in a SimManagementServer, and registers the enum constraints of its model.
 */
public class SimNE
{
	public static final String UNI = "no.dravivio.im.tech.es.UNI";
	private static final String BANK = "no.dravivio.sim.SoftwareBank";

	private SimManagementServer ms;
	private RID rid;
	private ContId cont;

	private SimNE(SimManagementServer ms, String id)
	{
		this.ms = ms;
		this.rid = new RID(id);
		this.cont = new ContId(id);
	}

	/**
	 * Builds the NE with this resource id and returns its MOID.
	 */
	public static MOID build(SimManagementServer ms, String id)
	{
		SimNE ne = new SimNE(ms, id);
		ne.constraints();
		ne.objects();
		return new MOID("no.dravivio.im.common.NE", id, ne.rid);
	}

	private MOID moid(String cls, String id)
	{
		return new MOID(cls, id, rid);
	}

	private AxxEnum e(int value, String enumId)
	{
		return new AxxEnum(value, enumId, cont);
	}

	private AxxStringEnum s(String value, String enumId)
	{
		return new AxxStringEnum(value, enumId, cont);
	}

	/**
	 * An integer enum: value, label, value, label...
	 */
	private void ints(String enumId, Object... values)
	{
		AxxEnumConstraint c = new AxxEnumConstraint();
		for (int i = 0; i < values.length; i += 2)
		{
			c.addValue(((Integer) values[i]).intValue(), (String) values[i + 1], "");
		}
		ConstraintContainer.getInstance(cont).addConstraint(enumId, c);
	}

	/**
	 * A string enum: value, label, value, label...
	 */
	private void strings(String enumId, String... values)
	{
		AxxStringEnumConstraint c = new AxxStringEnumConstraint();
		for (int i = 0; i < values.length; i += 2)
		{
			c.addValue(values[i], values[i + 1], values[i + 1]);
		}
		ConstraintContainer.getInstance(cont).addConstraint(enumId, c);
	}

	private void constraints()
	{
		ints("PRIORITY_LEVELS", 0, "Priority 0", 1, "Priority 1", 2, "Priority 2", 3, "Priority 3",
				4, "Priority 4", 5, "Priority 5", 6, "Priority 6", 7, "Priority 7");
		ints("BURST_SIZE", 1, "16 kB", 2, "32 kB", 3, "64 kB");
		ints("COLOUR_MODE", 1, "Colour blind", 2, "Colour aware");
		ints("COUPLING_FLAG", 0, "Off", 1, "On");
		ints("RED_ADMISSION", 0, "Off", 1, "On");
		strings("INGRESS_BANDWIDTH_PROFILE_INSTANCES", "0", "None", "1", "BWP-100M", "2", "BWP-800M", "zzzz", "private");
		strings("BANDWIDTH_PROFILE_INSTANCES", "0", "None", "1", "BWP-100M", "2", "BWP-800M", "zzzz", "private");
		strings("COS_PROFILE_INSTANCES", "0", "None", "1", "PCP-Profile", "2", "DSCP-Profile");
		ints("LAYER2_CONTROL_PROTOCOLS", 1, "Range 1", 2, "Range 2", 3, "Range 3", 4, "Other addresses");
		ints("UNI_L2_CONTROL_PROT_DISP_L1", 1, "Discard", 3, "Peer", 5, "Pass");
		ints("UNI_L2_CONTROL_PROT_DISP_L1_LINK_OAM", 1, "Discard", 2, "Tunnel", 3, "Peer", 4, "Forward", 5, "Pass");
		String[] protocols = {"STP", "MAC Pause", "LACP", "Link OAM", "Port authentication", "E-LMI", "LLDP",
				"PTP", "GARP", "MRP", "CDP", "VTP", "PVST", "UDLD", "PAgP"};
		AxxEnumConstraint single = new AxxEnumConstraint();
		for (int i = 0; i < protocols.length; i++)
		{
			single.addValue(i + 1, protocols[i], "");
		}
		ConstraintContainer.getInstance(cont).addConstraint("SINGLE_LAYER2_CONTROL_PROTOCOLS", single);
		ints("NAEnum", 0, "N/A");
		ints("SERVICE_IDS", 0, "do not use", 1, "EVC-A");
	}

	private void objects()
	{
		ms.setEquipmentType(rid, "SIM");
		ms.setFeature(rid, "model_1_4_0", true);
		ms.setFeature(rid, "OAM", true);
		ms.setFeature(rid, "SyncE", false);
		ms.addMO(moid("no.dravivio.im.common.NEInfo", "neInfo"), "SerialNumber", " SN-0042 ");

		// CoS profiles: a PCP profile of three groups and a DSCP profile of two
		MOID eth = moid("no.dravivio.im.vines.es.EthernetServicesHandler", "310");
		HashMap vlanIds = new HashMap();
		vlanIds.put("1.0", new ArrayList(Arrays.asList(100, 200)));
		vlanIds.put("1.1", new ArrayList(Arrays.asList(300)));
		ms.addMO(eth, "TransportMemberVlanIds", vlanIds);
		TableRef profiles = ms.addTable(eth, "CosProfile");
		MOID pcp = moid("no.dravivio.im.vines.es.CosProfile", "1");
		ms.addRow(profiles, pcp, "CosProfileName", new AxxString("PCP-Profile"));
		ms.addMO(pcp, "CosType", e(1, null));
		TableRef groups = ms.addTable(pcp, "CosValueGroup");
		int[] masks = {0x03, 0x0C, 0xF0};
		for (int i = 0; i < masks.length; i++)
		{
			ms.addRow(groups, moid("no.dravivio.im.vines.es.CosValueGroup", "1." + i), "CosTypeValues", new AxxInteger(masks[i]));
		}
		MOID dscp = moid("no.dravivio.im.vines.es.CosProfile", "2");
		ms.addRow(profiles, dscp, "CosProfileName", new AxxString("DSCP-Profile"));
		ms.addMO(dscp, "CosType", e(4, null));
		groups = ms.addTable(dscp, "DscpCosValueGroup");
		ms.addRow(groups, moid("no.dravivio.im.vines.es.DscpCosValueGroup", "2.0"),
				"DscpCosTypeValues0to31", new AxxInteger(0x0000FFFFL), "DscpCosTypeValues32to63", new AxxBitInteger(0x0000FFFFL));
		ms.addRow(groups, moid("no.dravivio.im.vines.es.DscpCosValueGroup", "2.1"),
				"DscpCosTypeValues0to31", new AxxInteger(0xFFFF0000L), "DscpCosTypeValues32to63", new AxxBitInteger(0xFFFF0000L));

		// Bandwidth profiles; their index part is the profile enum value
		bandwidthProfile("bwp.1", "BWP-100M", 100000, 0);
		bandwidthProfile("bwp.2", "BWP-800M", 600000, 200000);

		// Ports: 2.1 and 2.2 are members of LAG 4.1
		String[][] ports = {{"1.1", "0"}, {"1.2", "0"}, {"2.1", "4.1"}, {"2.2", "4.1"}};
		for (int i = 0; i < ports.length; i++)
		{
			ms.addMO(moid("no.dravivio.im.vines.ethernet.EthernetPort", ports[i][0]), "Lag", moid("no.dravivio.im.vines.ethernet.Lag", ports[i][1]));
		}

		// UNI-1 on GE port 1.1 limits its rate per CoS with the PCP profile and maps three VLAN ranges to EVC-A
		MOID uni = uni("1.1", "UNI-1", 2, "1", 1, 350000, 1);
		TableRef bwps = ms.addTable(uni, "IngressCosBWPs");
		ms.addRow(bwps, moid("no.dravivio.im.tech.es.IngressCosBWP", "1.1.0"), "CosTypeValues", new AxxInteger(0x0F),
				"CosTypeValues0to31", new AxxInteger(0x0F), "CosTypeValues32to63", new AxxInteger(0),
				"Bandwidth", s("1", "INGRESS_BANDWIDTH_PROFILE_INSTANCES"), "ClassOfService", e(1, "PRIORITY_LEVELS"));
		ms.addRow(bwps, moid("no.dravivio.im.tech.es.IngressCosBWP", "1.1.1"), "CosTypeValues", new AxxInteger(0xF0),
				"CosTypeValues0to31", new AxxInteger(0xF0), "CosTypeValues32to63", new AxxInteger(0),
				"Bandwidth", s("zzzz", "INGRESS_BANDWIDTH_PROFILE_INSTANCES"), "ClassOfService", e(5, "PRIORITY_LEVELS"));
		TableRef mapping = ms.addTable(moid("no.dravivio.im.tech.es.CeVlanIdToEVCSettings", "1.1"), "CeVlanIdToEVC");
		int[][] ranges = {{100, 199}, {500, 599}, {1000, 1000}};
		for (int i = 0; i < ranges.length; i++)
		{
			ms.addRow(mapping, moid("no.dravivio.im.tech.es.CeVlanIdToEVC", "1.1." + ranges[i][0]), "FromCeVlanId", new AxxInteger(ranges[i][0]),
					"ToCeVlanId", new AxxInteger(ranges[i][1]), "ServiceId", e(1, "SERVICE_IDS"), "RelayCeVlanId", new AxxInteger(ranges[i][0]),
					"RelayCeVlanEnable", Boolean.FALSE);
		}

		// UNI-LAG on LAG 4.1, with all-to-one bundling, the DSCP profile's groups unlimited and no mapping yet
		uni = uni("4.1", "UNI-LAG", 2, "2", 0, 0, 2);
		bwps = ms.addTable(uni, "IngressCosBWPs");
		for (int i = 0; i < 2; i++)
		{
			long mask = i == 0 ? 0x0000FFFFL : 0xFFFF0000L;
			ms.addRow(bwps, moid("no.dravivio.im.tech.es.IngressCosBWP", "4.1." + i), "CosTypeValues0to31", new AxxInteger(mask),
					"CosTypeValues32to63", new AxxInteger(mask), "Bandwidth", s("0", "INGRESS_BANDWIDTH_PROFILE_INSTANCES"), "ClassOfService", e(0, "PRIORITY_LEVELS"));
		}
		ms.addTable(moid("no.dravivio.im.tech.es.CeVlanIdToEVCSettings", "4.1"), "CeVlanIdToEVC");

		ms.addMO(moid("no.dravivio.im.tech.es.EVC", "evc.1"), "EvcIdentifier", "EVC-A");

		// The banks of the modules of res/config/swdl/SIM.software.xml; the first is active
		bank("Main software.1", "1.0", "sw-1.0.bin");
		bank("Firmware.1", "1.9", "fw-1.9.bin");
		bank("Configuration.1", "A", "cfg-a.cfg");
		bank("Management application.1", "2.0", "mgtapp-2.0.bin");
	}

	private void bandwidthProfile(String id, String name, int cir, int eir)
	{
		ms.addMO(moid("no.dravivio.im.tech.es.BandwidthProfile", id), "Name", new AxxString(name), "Cir", new AxxInteger(cir),
				"Cbs", e(1, "BURST_SIZE"), "Eir", new AxxInteger(eir), "Ebs", e(1, "BURST_SIZE"), "ColourMode", e(1, "COLOUR_MODE"),
				"CouplingFlag", e(0, "COUPLING_FLAG"), "RedAdmission", e(0, "RED_ADMISSION"));
	}

	private MOID uni(String port, String name, int trl, String cosProfile, int evcs, int usedCir, int bundling)
	{
		MOID priv = moid("no.dravivio.im.tech.es.PrivateBandwidthProfile", port);
		ms.addMO(priv, "Name", "private", "Cir", new AxxInteger(60000), "Cbs", e(2, "BURST_SIZE"), "Eir", new AxxInteger(10000),
				"Ebs", e(2, "BURST_SIZE"), "ColourMode", e(2, "COLOUR_MODE"), "CouplingFlag", e(1, "COUPLING_FLAG"),
				"RedAdmission", e(1, "RED_ADMISSION"));
		MOID settings = moid("no.dravivio.im.tech.es.CeVlanIdToEVCSettings", port);
		ms.addMO(settings, "UseDefaultMapping", Boolean.FALSE, "DefaultServiceId", e(0, "SERVICE_IDS"));
		MOID uni = moid(UNI, port);
		ms.addMO(uni, "UniIdentifier", name, "TargetRateLimitation", e(trl, null), "UniCosProfile", s(cosProfile, "COS_PROFILE_INSTANCES"),
				"IngressBWPLink", new AttRef(priv), "CeVlanIdToEVCSettings", new AttRef(settings),
				"NoOfConfiguredEVCs", Integer.valueOf(evcs), "UsedIngressCir", Integer.valueOf(usedCir), "UniBundling", e(bundling, null));
		return uni;
	}

	private void bank(String id, String version, String file)
	{
		ms.addMO(moid(BANK, id), "Version", version, "File", file, "Active", Boolean.TRUE,
				"Data", (id + " " + version + "\n").getBytes());
	}
}
