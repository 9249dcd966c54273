/*
 * Drives the ESC wizard engine through its pages against a simulated host and NE, checking page
 * states, error texts and the values the engine derives. Each test starts from a new SimHost and
 * ESCEngineImpl made in start, and the helpers below pick a task, fill a page with accepted
 * values, read table attributes as row arrays and build one-row edits. Page state is read through
 * getActivity(...).getState(), which these tests see as DISABLED, ENABLED, OK or ERROR. Table
 * attributes are edited by setting a single AttributeList whose Id names the row to change, after
 * which the tests read the whole table back. The commit tests then look up the created objects on
 * the simulated server and check that a second engine sees them.
 */
package no.dravivio.bs.esc;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.config.ConstraintContainer;
import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxAttributeListEnum;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.im.tech.es.L2CPRangeMacAddress;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.sim.SimHost;
import no.dravivio.sim.SimNE;

/**
 * The pages of the ESC workflow, driven through the engine as the host creates it.
 */
public class ESCEngineTest
{
	/**
	 * Constraint container used for the enums the tests build; it has the same name as the RID
	 * SIM1 of the sample NE's objects.
	 */
	private static final ContId NE_CONT = new ContId("SIM1");
	private SimHost host;
	/**
	 * Some tests assign a new engine here to run the wizard a second time against the same host.
	 */
	private ESCEngineImpl esc;

	@Before
	public void start() throws Exception
	{
		host = new SimHost();
		esc = new ESCEngineImpl();
	}

	private String state(String activity)
	{
		return esc.getActivity(activity).getState();
	}

	/**
	 * Takes the engine's own SelectedTask enum, changes its value and writes it back, then names
	 * the host's NE; TASK_SELECTION only turns OK once both are given, as taskSelectionNeedsAnNe
	 * shows.
	 */
	private void task(int task)
	{
		AxxEnum t = (AxxEnum) esc.get("SelectedTask");
		t.setValue(task);
		esc.set("SelectedTask", t);
		esc.setNe(host.ne);
	}

	/**
	 * Fills every field CREATE_UNI checks with accepted values: port 1.2 marked OK, UniLayer 2 and
	 * untagged VLAN 10, inside the 1..4094 range accepted below. The page's final state then
	 * depends only on the name, since UNI-1 already exists on the NE.
	 */
	private void validUni(String name)
	{
		task(ESCEngine.TASK_UNI_N);
		esc.set("UniName", name);
		esc.set("UniPort", new AxxAttributeListEnum("1.2", new AttributeList()));
		esc.set("UniPortOK", Boolean.TRUE);
		esc.set("UniLayer", new AxxEnum(2));
		esc.set("UniUntaggedVlan", Integer.valueOf(10));
	}

	/**
	 * Table attributes come back as an AxxIterator; asking for up to 100 rows reads every table
	 * used here whole, the largest having 15 rows.
	 */
	private static Object[] rows(Object table)
	{
		AxxIterator it = (AxxIterator) table;
		return it.next_n(100);
	}

	/**
	 * Builds a row from alternating name and value arguments, so the count must be even; for
	 * example edit("Id", id, "Use", false) gives a row of two attributes.
	 */
	private static AttributeList edit(Object... atts)
	{
		AttributeList row = new AttributeList();
		for (int i = 0; i < atts.length; i += 2)
			row.add((String) atts[i], atts[i + 1]);
		return row;
	}

	/**
	 * UNI_L2CP_Settings rows are numbered from 1, so l2cpRow(2) names the second row, the one read
	 * back as rows[1] and reported as Range 2.
	 */
	private static MOID l2cpRow(int i)
	{
		return new MOID("UNIL2CP", "#:" + i, new RID("ESC"));
	}

	@Test
	public void taskSelectionNeedsAnNe()
	{
		AxxEnum t = (AxxEnum) esc.get("SelectedTask");
		assertEquals("UNI", t.getLabel());
		t.setValue(ESCEngine.TASK_ES_N);
		assertEquals("ES", t.getLabel());
		esc.set("SelectedTask", t);
		// With a task but no NE the page is ENABLED, not yet OK.
		assertEquals("ENABLED", state("TASK_SELECTION"));
		esc.setNe(host.ne);
		assertEquals("OK", state("TASK_SELECTION"));

		// The NE named before the task: the task's attributes come with the task
		esc = new ESCEngineImpl();
		esc.setNe(host.ne);
		t.setValue(ESCEngine.TASK_UNI_N);
		esc.set("SelectedTask", t);
		// The L2CP page's table attribute must exist although the NE was given before the task.
		esc.setCurrentActivity("CREATE_UNI_L2CP");
		assertNotNull(esc.getAttribute("UNI_L2CP_Settings"));
	}

	@Test
	public void uniPageOkWhenComplete()
	{
		validUni("UNI-NEW");
		assertEquals("OK", state("CREATE_UNI"));
		// A unique name leaves no text in UniName_Err.
		assertNull(esc.get("UniName_Err"));
	}

	@Test
	public void uniPageIncompleteDisablesL2cpPages()
	{
		validUni("UNI-NEW");
		// Clearing only the port check drops CREATE_UNI back to ENABLED, and both L2CP pages that
		// follow it become DISABLED.
		esc.set("UniPortOK", null);
		assertEquals("ENABLED", state("CREATE_UNI"));
		assertEquals("DISABLED", state("CREATE_UNI_L2CP"));
		assertEquals("DISABLED", state("CREATE_UNI_L2CP_SINGLE"));
	}

	@Test
	public void uniPageRejectsLayerAndVlanOutOfRange()
	{
		validUni("UNI-NEW");
		// Layer 3 is refused, while layer 5 is accepted, as the OK at the end shows, so the VLAN
		// checks after it run with a valid layer.
		esc.set("UniLayer", new AxxEnum(3));
		assertEquals("ENABLED", state("CREATE_UNI"));
		esc.set("UniLayer", new AxxEnum(5));
		// VLAN 0 and 4095 leave the page ENABLED; 4094 is the highest value it takes.
		esc.set("UniUntaggedVlan", Integer.valueOf(0));
		assertEquals("ENABLED", state("CREATE_UNI"));
		esc.set("UniUntaggedVlan", Integer.valueOf(4095));
		assertEquals("ENABLED", state("CREATE_UNI"));
		esc.set("UniUntaggedVlan", Integer.valueOf(4094));
		assertEquals("OK", state("CREATE_UNI"));
	}

	@Test
	public void uniPageDuplicateNameIsAnError()
	{
		// UNI-1 is already on the simulated NE, so the name is a duplicate: the page is ERROR
		// rather than ENABLED, and the text stays in UniName_Err until the name changes.
		validUni("UNI-1");
		assertEquals("ERROR", state("CREATE_UNI"));
		assertEquals("UNI is duplicated for the same UNI Identifier!", esc.get("UniName_Err"));
		esc.set("UniName", "UNI-2");
		assertEquals("OK", state("CREATE_UNI"));
		assertNull(esc.get("UniName_Err"));
	}

	@Test
	public void uniL2cpRangesValidateOnceVisited()
	{
		validUni("UNI-NEW");
		// The default table has four rows; the loop checks the MAC ranges of the first three,
		// 0-15, 16-16 and 32-47.
		Object[] rows = rows(esc.get("UNI_L2CP_Settings"));
		assertEquals(4, rows.length);
		int[][] ranges = {{0, 15}, {16, 16}, {32, 47}};
		for (int i = 0; i < 3; i++)
		{
			assertEquals(ranges[i][0], ((L2CPRangeMacAddress) ((AttributeList) rows[i]).getValue("From")).getValue());
			assertEquals(ranges[i][1], ((L2CPRangeMacAddress) ((AttributeList) rows[i]).getValue("To")).getValue());
		}
		// Row 2 becomes From 20, To 17, a start after its end.
		esc.set("UNI_L2CP_Settings", edit("Id", l2cpRow(2), "From", new L2CPRangeMacAddress(20), "To", new L2CPRangeMacAddress(17)));
		// The L2CP page is only checked once it is visited: it stays ENABLED after the bad edit,
		// then turns ERROR on setCurrentActivity and disables SUMMARY.
		assertEquals("ENABLED", state("CREATE_UNI_L2CP"));
		esc.setCurrentActivity("CREATE_UNI_L2CP");
		assertEquals("ERROR", state("CREATE_UNI_L2CP"));
		assertEquals("DISABLED", state("SUMMARY"));
		assertEquals("Range 2 is invalid. Range start must be less or equal to range end", esc.get("UNI_L2CP_SettingsError"));
		AttributeList row2 = (AttributeList) rows(esc.get("UNI_L2CP_Settings"))[1];
		// An edit changes only the attributes it names, so row 2 keeps Use at TRUE.
		assertEquals(Boolean.TRUE, row2.getValue("Use"));

		// Row 2 as 15-17 now overlaps row 1, which ends at 15, giving the intersection error.
		esc.set("UNI_L2CP_Settings", edit("Id", l2cpRow(2), "From", new L2CPRangeMacAddress(15), "To", new L2CPRangeMacAddress(17)));
		assertEquals("Invalid settings. Intersecting ranges: Range 1 and Range 2", esc.get("UNI_L2CP_SettingsError"));
		// Turning Use off on row 1 takes it out of the check, so the overlap no longer counts, the
		// page is OK and the error text is cleared.
		esc.set("UNI_L2CP_Settings", edit("Id", l2cpRow(1), "Use", Boolean.FALSE));
		assertEquals("OK", state("CREATE_UNI_L2CP"));
		assertNull(esc.get("UNI_L2CP_SettingsError"));
	}

	@Test
	public void uniL2cpLayerOneReplacesTunnelAndForward()
	{
		validUni("UNI-NEW");
		// Rows 1 to 3 get dispositions 2, 3 and 4 under the LINK_OAM constraint; the fourth row is
		// left as it was.
		esc.set("UNI_L2CP_Settings", edit("Id", l2cpRow(1), "Disposition", new AxxEnum(2, "UNI_L2_CONTROL_PROT_DISP_L1_LINK_OAM", NE_CONT)));
		esc.set("UNI_L2CP_Settings", edit("Id", l2cpRow(2), "Disposition", new AxxEnum(3, "UNI_L2_CONTROL_PROT_DISP_L1_LINK_OAM", NE_CONT)));
		esc.set("UNI_L2CP_Settings", edit("Id", l2cpRow(3), "Disposition", new AxxEnum(4, "UNI_L2_CONTROL_PROT_DISP_L1_LINK_OAM", NE_CONT)));
		// Switching to layer 1 moves every row to the UNI_L2_CONTROL_PROT_DISP_L1 constraint; the
		// rows set to 2 and 4 and the untouched fourth row end at 1, while row 2 keeps its 3.
		esc.set("UniLayer", new AxxEnum(1));
		Object[] rows = rows(esc.get("UNI_L2CP_Settings"));
		int[] expected = {1, 3, 1, 1};
		Object l1 = ConstraintContainer.getInstance(NE_CONT).getConstraint("UNI_L2_CONTROL_PROT_DISP_L1");
		for (int i = 0; i < 4; i++)
		{
			AxxEnum disp = (AxxEnum) ((AttributeList) rows[i]).getValue("Disposition");
			assertEquals(expected[i], disp.value());
			assertSame(l1, disp.getConstraint());
		}
	}

	@Test
	public void uniL2cpPerProtocol()
	{
		validUni("UNI-NEW");
		// Single-protocol row ids are two-digit, #:01 being the first row, read back as rows[0].
		MOID stp = new MOID("UNIL2CPSINGLE", "#:01", new RID("ESC"));
		esc.set("UNI_L2CP_Settings_Single", edit("Id", stp, "Disposition", new AxxEnum(3, "UNI_L2_CONTROL_PROT_DISP_L1_LINK_OAM", NE_CONT)));
		Object[] rows = rows(esc.get("UNI_L2CP_Settings_Single"));
		// The table has 15 rows, one per protocol, with Protocol values 1 to 15 in row order.
		assertEquals(15, rows.length);
		assertEquals(3, ((AxxEnum) ((AttributeList) rows[0]).getValue("Disposition")).value());
		for (int i = 0; i < 15; i++)
			assertEquals(i + 1, ((AxxEnum) ((AttributeList) rows[i]).getValue("Protocol")).value());

		// After layer 1 each protocol's disposition is 5, except MAC Pause at 1, so the 3 set on
		// the first row does not survive; only the Link OAM row is checked for the LINK_OAM
		// constraint.
		esc.set("UniLayer", new AxxEnum(1));
		Object oam = ConstraintContainer.getInstance(NE_CONT).getConstraint("UNI_L2_CONTROL_PROT_DISP_L1_LINK_OAM");
		for (Object r : rows(esc.get("UNI_L2CP_Settings_Single")))
		{
			AttributeList row = (AttributeList) r;
			String protocol = ((AxxEnum) row.getValue("Protocol")).getLabel();
			AxxEnum disp = (AxxEnum) row.getValue("Disposition");
			assertEquals(protocol, "MAC Pause".equals(protocol) ? 1 : 5, disp.value());
			if ("Link OAM".equals(protocol))
				assertSame(oam, disp.getConstraint());
		}
	}

	// The ES pages

	private AttributeList uniRow(String rowId, String port, int trl, String profile)
	{
		// The UNI column is an enum whose label list carries the UNI's MOID on the NE and its port
		// type.
		AttributeList label = new AttributeList();
		label.add("Id", new MOID(SimNE.UNI, port, new RID("SIM1")));
		label.add("PortType", "GE");
		AttributeList row = new AttributeList();
		// The selection row's own Id, in the ESSELECTEDUNI class; selectUni points the current-UNI
		// attributes at it.
		row.add("Id", new MOID("no.dravivio.im.bs.esc.ESSELECTEDUNI", rowId, new RID("SIM1")));
		row.add("UNI", new AxxAttributeListEnum(port, label));
		// TargetRateLimitation and CosProfile decide whether BWP rows are read, generated or left
		// out, as esBwpRowsGeneratedFromTheProfile shows.
		row.add("TargetRateLimitation", new AxxEnum(trl));
		row.add("CosProfile", new AxxStringEnum(profile, "COS_PROFILE_INSTANCES", NE_CONT));
		return row;
	}

	/**
	 * Sets the selection row with Id sel.<port> and makes it current for both the mapping and the
	 * BWP pages. Setting a row whose Id is already in the table replaces it, so calling this again
	 * for the same port on one engine does not add a second row.
	 */
	private MOID selectUni(String port, int trl, String profile)
	{
		AttributeList row = uniRow("sel." + port, port, trl, profile);
		esc.set("EsSelectedUnis", row);
		esc.set("EsCurrentUNI", row.getValue("Id"));
		esc.set("EsCurrentBWPUNI", row.getValue("Id"));
		return (MOID) row.getValue("Id");
	}

	/**
	 * EVC-NEW is not on the NE, so CREATE_ES_BASIC is OK with it, while EVC-A is taken.
	 */
	private void validEs()
	{
		task(ESCEngine.TASK_ES_N);
		esc.set("EsName", "EVC-NEW");
	}

	@Test
	public void esBasicPage()
	{
		validEs();
		assertEquals("OK", state("CREATE_ES_BASIC"));
		esc.set("EsName", "EVC-A");
		// A taken name makes the page ERROR, and both UNI pages after it DISABLED.
		assertEquals("ERROR", state("CREATE_ES_BASIC"));
		assertEquals("DISABLED", state("CREATE_ES_UNI1"));
		assertEquals("DISABLED", state("CREATE_ES_UNI2"));
		// An empty name is incomplete rather than wrong: ENABLED, with UNI2 still DISABLED.
		esc.set("EsName", "");
		assertEquals("ENABLED", state("CREATE_ES_BASIC"));
		assertEquals("DISABLED", state("CREATE_ES_UNI2"));
	}

	@Test
	public void esUniPageReadsTheMappingOfTheUni()
	{
		validEs();
		// With no UNI selected the page is only ENABLED.
		assertEquals("ENABLED", state("CREATE_ES_UNI2"));
		selectUni("1.1", 2, "1");
		assertEquals("OK", state("CREATE_ES_UNI2"));
		// Selecting UNI 1.1 loads its mapping from the NE, and the ready flag is set.
		assertEquals(Boolean.TRUE, esc.get("EsUniCeVlanStatusReady"));
		assertEquals(Boolean.FALSE, esc.get("EsUniDefaultCeVlansEnabled"));
		// UNI-1 has an EVC, so its default mapping is not editable
		assertEquals(Boolean.FALSE, esc.get("EsUniDefaultCeVlansEditable"));
		// Summing FromCeVlanId, 100 + 500 + 1000, checks the rows read without fixing their order.
		int from = 0;
		for (Object row : rows(esc.get("EsUniCeVlans")))
			from += ((AxxInteger) ((AttributeList) row).getValue("FromCeVlanId")).value();
		assertEquals(100 + 500 + 1000, from);
	}

	@Test
	public void esUniMappingRules()
	{
		// Each mapping error starts with the UNI's port and a newline, then an indented dash.
		String prefix = "CE-VLAN ID to EVC mapping validation failed for 4.1\n  - ";
		// Clearing UniBundling on UNI 4.1 takes away its all-to-one bundling, which would
		// otherwise force a default mapping, so an empty mapping is an error.
		host.server.setAttribute(new MOID(SimNE.UNI, "4.1", new RID("SIM1")), "UniBundling", null);
		validEs();
		selectUni("4.1", 1, "0");
		assertEquals(prefix + "CE-VLAN ID to EVC mapping must be configured!", esc.get("EsUniCeVlansError"));
		// The error keeps UNI2 in ERROR and disables every page after it checked here, down to
		// SUMMARY.
		assertEquals("ERROR", state("CREATE_ES_UNI2"));
		assertEquals("DISABLED", state("CREATE_ES_BWP2"));
		assertEquals("DISABLED", state("CREATE_ES_TRANSPORT"));
		assertEquals("DISABLED", state("SUMMARY"));

		// With a mapping to another service on UNI-1, the new rows are checked
		String uni1 = "CE-VLAN ID to EVC mapping validation failed for 1.1\n  - ";
		// A second pass on the same engine: the task and name are set again, and UNI 1.1 is added
		// to the selection and made current.
		validEs();
		selectUni("1.1", 2, "1");
		// A row without Id is added; its 150-250 overlaps the UNI's existing 100-199 row.
		esc.set("EsUniCeVlans", edit("FromCeVlanId", new AxxInteger(150), "ToCeVlanId", new AxxInteger(250), "RelayCeVlanId", new AxxInteger(1)));
		assertEquals(uni1 + "Intersecting ranges: Range (From:100, To:199) and Range (From:150, To:250)", esc.get("EsUniCeVlansError"));
		// The edits below name the row new.1, and since the intersection error is gone afterwards
		// they change the row added above rather than adding more.
		esc.set("EsUniCeVlans", edit("Id", new MOID("no.dravivio.im.bs.esc.ESUNICEVLAN", "new.1", new RID("SIM1")),
				"FromCeVlanId", new AxxInteger(300), "ToCeVlanId", new AxxInteger(250)));
		assertEquals(uni1 + "Range (From:300, To:250) is invalid. Range start must be less or equal to range end", esc.get("EsUniCeVlansError"));
		esc.set("EsUniCeVlans", edit("Id", new MOID("no.dravivio.im.bs.esc.ESUNICEVLAN", "new.1", new RID("SIM1")),
				"RelayCeVlanId", new AxxInteger(4095)));
		// Relay 4095 lies outside 1..4094.
		assertEquals(uni1 + "Range (Relay CE-VLAN ID:4095) is invalid. Values outside the legal range 1..4094", esc.get("EsUniCeVlansError"));
		esc.set("EsUniCeVlans", edit("Id", new MOID("no.dravivio.im.bs.esc.ESUNICEVLAN", "new.1", new RID("SIM1")),
				"ToCeVlanId", new AxxInteger(300), "RelayCeVlanId", new AxxInteger(300)));
		// 300-300 with relay 300 is valid and clear of the other ranges, so the error is cleared
		// and the page is OK.
		assertNull(esc.get("EsUniCeVlansError"));
		assertEquals("OK", state("CREATE_ES_UNI2"));

		// Bundling 0 allows a single CE-VLAN ID, so adding 400 as a second row is refused;
		// bundling 2 allows only the default mapping; with bundling 1 the default may not go to
		// another service.
		esc.set("EsUniServiceMultiplexingBundling", new AxxEnum(0));
		esc.set("EsUniCeVlans", edit("FromCeVlanId", new AxxInteger(400), "ToCeVlanId", new AxxInteger(400), "RelayCeVlanId", new AxxInteger(1)));
		assertEquals(uni1 + "One-to-one bundling. Only one CE-VLAN ID can be mapped to this service.", esc.get("EsUniCeVlansError"));
		esc.set("EsUniServiceMultiplexingBundling", new AxxEnum(2));
		assertEquals(uni1 + "All-to-one bundling. Only allowed to specify default mapping.", esc.get("EsUniCeVlansError"));
		esc.set("EsUniServiceMultiplexingBundling", new AxxEnum(1));
		esc.set("EsUniDefaultCeVlansEnabled", Boolean.TRUE);
		esc.set("EsUniDefaultCeVlansServiceId", new AxxEnum(1, "SERVICE_IDS", NE_CONT));
		assertEquals(uni1 + "No service multiplexing/bundling. Not allowed to configure default mapping to another service.", esc.get("EsUniCeVlansError"));
	}

	@Test
	public void esUniSelectionMustNameEachUniOnce()
	{
		validEs();
		// The row sel.again and the sel.1.1 row that selectUni adds both name UNI 1.1, so UNI2 is
		// in ERROR.
		esc.set("EsSelectedUnis", uniRow("sel.again", "1.1", 2, "1"));
		selectUni("1.1", 2, "1");
		assertEquals("ERROR", state("CREATE_ES_UNI2"));
		// A mapping first read in part, while the selection is in error, is still read whole later
		((AxxIterator) esc.get("EsUniCeVlans")).next_n(1);
		// Setting sel.again again replaces that row with UNI 4.1, so each UNI is named once;
		// sel.1.1 stays current.
		esc.set("EsSelectedUnis", uniRow("sel.again", "4.1", 1, "0"));
		assertEquals("OK", state("CREATE_ES_UNI2"));
		// These are the three mapping rows of UNI 1.1.
		assertEquals(3, rows(esc.get("EsUniCeVlans")).length);
	}

	@Test
	public void esUniAllToOneBundlingForcesTheDefaultMapping()
	{
		// UNI-LAG bundles all to one
		validEs();
		selectUni("4.1", 1, "0");
		assertEquals("OK", state("CREATE_ES_UNI2"));
		// With all-to-one bundling the page is OK with no rows, unlike the cleared-bundling case
		// in esUniMappingRules, because the default mapping is forced on, the row table is
		// read-only and the default points at value 9999.
		assertEquals(Boolean.TRUE, esc.get("EsUniDefaultCeVlansEnabled"));
		assertEquals(Boolean.FALSE, esc.get("EsUniCeVlansEditable"));
		AxxEnum def = (AxxEnum) esc.get("EsUniDefaultCeVlansServiceId");
		assertEquals(9999, def.value());
		assertEquals("(this service)", def.getLabel());
	}

	/**
	 * Starts an ES task on the current engine, selects one UNI and visits CREATE_ES_BWP2, then
	 * reads EsUNI_BWP_COS; repeated calls for one port replace the same sel.<port> row.
	 */
	private Object[] bwpRows(String port, int trl, String profile)
	{
		validEs();
		selectUni(port, trl, profile);
		esc.setCurrentActivity("CREATE_ES_BWP2");
		return rows(esc.get("EsUNI_BWP_COS"));
	}

	/**
	 * String.valueOf renders a null cell as the text null instead of throwing.
	 */
	private static String cell(Object row, String column)
	{
		return String.valueOf(((AttributeList) row).getValue(column));
	}

	/**
	 * Edits only the ingress profile of the row with the given Id, picking an instance by key from
	 * INGRESS_BANDWIDTH_PROFILE_INSTANCES.
	 */
	private void setProfile(Object row, String profile)
	{
		esc.set("EsUNI_BWP_COS", edit("Id", ((AttributeList) row).getValue("Id"),
				"IngressBandwidthProfile", new AxxStringEnum(profile, "INGRESS_BANDWIDTH_PROFILE_INSTANCES", NE_CONT)));
	}

	@Test
	public void esBwpRowsReadFromTheUni()
	{
		Object[] rows = bwpRows("1.1", 2, "1");
		// CosProfile 1 is the profile UNI 1.1 already has, so its two rows are read from the NE
		// rather than generated; the first has the Id IngressCosBWP 1.1.0.
		assertEquals(2, rows.length);
		assertEquals("no.dravivio.im.tech.es.IngressCosBWP:1.1.0,SIM1", cell(rows[0], "Id"));
		assertEquals("0,1,2,3", cell(rows[0], "CosTypeValues0to31"));
		assertEquals("BWP-100M", cell(rows[0], "IngressBandwidthProfile"));
		// The private profile of the UNI is loaded for a "zzzz" row
		Map ppd = (Map) ((AttributeList) rows[1]).getValue("IngressPPData");
		// This CIR of 60000 is what counts against the UNI's capacity in
		// esBwpRatesAboveThePortOrTheUniAreErrors.
		assertEquals(60000, ((AxxInteger) ppd.get("Cir")).value());
		assertEquals("OK", state("CREATE_ES_BWP2"));
		assertNull(esc.get("EsUNI_BWP_Error"));
	}

	@Test
	public void esBwpRowsGeneratedFromTheProfile()
	{
		// UNI-1 has the PCP profile, so rows for the DSCP profile are generated, one per group
		Object[] rows = bwpRows("1.1", 2, "2");
		// Two generated rows; the second, with Id 2.1, holds CoS values 16-31 and 48-63.
		assertEquals(2, rows.length);
		assertEquals("2.1", ((MOID) ((AttributeList) rows[1]).getValue("Id")).getObjectId());
		assertEquals("16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31", cell(rows[1], "CosTypeValues0to31"));
		assertEquals("48,49,50,51,52,53,54,55,56,57,58,59,60,61,62,63", cell(rows[1], "CosTypeValues32to63"));
		// The first generated row starts with no ingress profile.
		assertEquals("None", cell(rows[0], "IngressBandwidthProfile"));

		// Each call replaces the sel.1.1 row on the same engine; TargetRateLimitation 1 or 3, or
		// CosProfile 0, gives no rows at all.
		assertEquals(0, bwpRows("1.1", 1, "1").length);
		assertEquals(0, bwpRows("1.1", 3, "1").length);
		assertEquals(0, bwpRows("1.1", 2, "0").length);
		// UNI-LAG has the DSCP profile: the PCP profile gives three rows
		assertEquals(3, bwpRows("4.1", 2, "1").length);
	}

	@Test
	public void esBwpRatesAboveThePortOrTheUniAreErrors()
	{
		// GE: 1000000 for the port, of which UNI-1 uses 350000
		String prefix = "BWP Assigment per CoS validation failed for 1.1\n  - Invalid Ingress BWP parameters: ";
		Object[] rows = bwpRows("1.1", 2, "2");
		// Profile 2 on one row fits both the port and the UNI.
		setProfile(rows[0], "2");
		assertEquals("OK", state("CREATE_ES_BWP2"));
		// Profile 2 on both rows carries 2 × 600000 of CIR alone, more than the port's 1000000, so
		// the port check fires first.
		setProfile(rows[1], "2");
		assertEquals("ERROR", state("CREATE_ES_BWP2"));
		assertEquals("DISABLED", state("SUMMARY"));
		assertEquals(prefix + "CIR+EIR is above the maximum rate of the port", esc.get("EsUNI_BWP_Error"));
		// With row 2 back on profile 1 the port fits, but the CIR is above the 650000 left on the
		// UNI (1000000 - 350000).
		setProfile(rows[1], "1");
		assertEquals(prefix + "CIR is above the remaining CIR capacity of the UNI", esc.get("EsUNI_BWP_Error"));

		// A "zzzz" row counts the CIR of the UNI's private profile: 600000 + 60000
		rows = bwpRows("1.1", 2, "1");
		setProfile(rows[0], "2");
		assertEquals(prefix + "CIR is above the remaining CIR capacity of the UNI", esc.get("EsUNI_BWP_Error"));

		// A UNI that reports no used CIR can't be checked
		host.server.setAttribute(new MOID(SimNE.UNI, "1.1", new RID("SIM1")), "UsedIngressCir", null);
		// bwpRows selects the UNI again, which reads it anew, so the missing value gives ERROR at
		// once.
		bwpRows("1.1", 2, "1");
		assertEquals("ERROR", state("CREATE_ES_BWP2"));
	}

	@Test
	public void esBwpLagRateCountsItsPorts()
	{
		// For the LAG the first generated row holds 32-47 in the upper half.
		Object[] rows = bwpRows("4.1", 2, "2");
		assertEquals("32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47", cell(rows[0], "CosTypeValues32to63"));
		setProfile(rows[0], "2");
		setProfile(rows[1], "2");
		// Two member ports: 2000000, also while UNI-1 is the current one
		assertNull(esc.get("EsUNI_BWP_Error"));
		// selectUni adds sel.1.1 on the same engine and makes it current for both pages.
		selectUni("1.1", 2, "1");
		assertEquals("OK", state("CREATE_ES_BWP2"));
	}

	@Test
	public void esBwpProfileEnumeratorsAreRenewed()
	{
		Object[] rows = bwpRows("1.1", 2, "1");
		Object before = ((AttributeList) rows[0]).getValue("IngressBandwidthProfile");
		((ES_BWPCosSettings) esc.getAttribute("EsUNI_BWP_COS")).updateProfileEnumerators();
		Object after = ((AttributeList) rows(esc.get("EsUNI_BWP_COS"))[0]).getValue("IngressBandwidthProfile");
		assertNotSame(before, after);
		assertEquals("BWP-100M", after.toString());
	}

	@Test
	public void esBandwidthProfileTemplates()
	{
		validEs();
		AxxStringEnum template = (AxxStringEnum) esc.get("EsPrivateBWPTemplate");
		// The private template starts at key 0; its constraint offers three templates, the third
		// labelled BWP-800M.
		assertEquals("0", template.value());
		AxxStringEnum[] offered = template.getConstraint().getAxxValueSet();
		assertEquals(3, offered.length);
		assertEquals("BWP-800M", offered[2].getLabel());
		esc.set("EsPrivateBWPTemplate", offered[2]);
		// Choosing a template fills the matching Data map with its name, rates and colour mode,
		// and sets the ready flag.
		Map data = (Map) esc.get("EsPrivateBWPTemplateData");
		assertEquals("BWP-800M", data.get("Name").toString());
		assertEquals(600000, ((AxxInteger) data.get("Cir")).value());
		assertEquals(200000, ((AxxInteger) data.get("Eir")).value());
		assertEquals("Colour blind", data.get("ColourMode").toString());
		assertEquals(Boolean.TRUE, esc.get("EsPrivateBWPTemplateDataReady"));
		// The same enum object, set to key zzzz and written to EsBWPValidationTemplates, gives a
		// data map named private with CIR 0.
		template.setValue("zzzz");
		esc.set("EsBWPValidationTemplates", template);
		data = (Map) esc.get("EsBWPValidationTemplatesData");
		assertEquals("private", data.get("Name"));
		assertEquals(0, ((AxxInteger) data.get("Cir")).value());
	}

	@Test
	public void esServicePreservationRereadsTheUnis()
	{
		validEs();
		selectUni("1.1", 2, "1");
		// The NE's EVC count for UNI 1.1 changes after selection; setting CE-CoS preservation
		// rereads the selected rows, so the row shows the new count of 4 and the value set is
		// kept.
		host.server.setAttribute(new MOID(SimNE.UNI, "1.1", new RID("SIM1")), "NoOfConfiguredEVCs", Integer.valueOf(4));
		esc.set("EsCeCosPreservation", Boolean.FALSE);
		AttributeList row = (AttributeList) rows(esc.get("EsSelectedUnis"))[0];
		assertEquals(Integer.valueOf(4), row.getValue("NoOfConfiguredEVCs"));
		assertEquals(Boolean.FALSE, esc.get("EsCeCosPreservation"));
	}

	/**
	 * Fills the transport page: type, port by key with an empty label list, and VLAN id.
	 */
	private void transport(int type, String transport, int vlan)
	{
		esc.set("EsTransportType", new AxxEnum(type));
		esc.set("EsTransport", new AxxAttributeListEnum(transport, new AttributeList()));
		esc.set("EsVlanId", Integer.valueOf(vlan));
	}

	@Test
	public void esTransportVlanMustBeFreeOnThePort()
	{
		validEs();
		selectUni("1.1", 2, "1");
		esc.setCurrentActivity("CREATE_ES_TRANSPORT");
		// The visited page with nothing entered is already OK.
		assertEquals("OK", state("CREATE_ES_TRANSPORT"));
		transport(2, "1.0.5", 150);
		assertEquals("OK", state("CREATE_ES_TRANSPORT"));
		// VLAN 100 is refused on port 1.0.5 where 150 passes; 0 and 4095 are out of range.
		transport(2, "1.0.5", 100);
		assertEquals("ERROR", state("CREATE_ES_TRANSPORT"));
		assertEquals("DISABLED", state("SUMMARY"));
		transport(2, "1.0.5", 0);
		assertEquals("ERROR", state("CREATE_ES_TRANSPORT"));
		transport(2, "1.0.5", 4095);
		assertEquals("ERROR", state("CREATE_ES_TRANSPORT"));
		// With VLAN 150, ports 1.2.0 and 1.10 are refused while 1.1.5 passes.
		transport(2, "1.2.0", 150);
		assertEquals("ERROR", state("CREATE_ES_TRANSPORT"));
		transport(2, "1.1.5", 150);
		assertEquals("OK", state("CREATE_ES_TRANSPORT"));
		transport(2, "1.10", 150);
		assertEquals("ERROR", state("CREATE_ES_TRANSPORT"));
		// VLAN 100 is not refused with type 1, nor with type 2 on port key 0.
		transport(1, "1.0.5", 100);
		assertEquals("OK", state("CREATE_ES_TRANSPORT"));
		transport(2, "0", 100);
		assertEquals("OK", state("CREATE_ES_TRANSPORT"));
	}

	@Test
	public void summaryFollowsTheTask()
	{
		validUni("UNI-NEW");
		// The UNI summary is HTML naming the task, the UNI, its attributes and the L2CP rows as
		// name=value.
		String html = esc.getModificationSummary();
		assertTrue(html, html.contains("New UNI") && html.contains("UNI-NEW") && html.contains("UniUntaggedVlan"));
		assertTrue(html, html.contains("Protocol=MAC Pause"));

		esc = new ESCEngineImpl();
		validEs();
		selectUni("1.1", 2, "1");
		// A mapping row with an extra Note attribute: the summary lists the selection and mapping
		// tables, with the existing row at 100, but not the Note value.
		esc.set("EsUniCeVlans", edit("FromCeVlanId", new AxxInteger(700), "ToCeVlanId", new AxxInteger(700), "RelayCeVlanId", new AxxInteger(1), "Note", "unnamed"));
		html = esc.getModificationSummary();
		assertTrue(html, html.contains("New Ethernet service") && html.contains("EVC-NEW") && html.contains("FromCeVlanId=100"));
		assertTrue(html, html.contains(">Selected UNIs<") && html.contains(">UNI CE-VLAN ID to EVC mapping<") && !html.contains("unnamed"));

		esc = new ESCEngineImpl();
		// With task 3 and a Note set, the summary names ESC and includes the note text.
		task(3);
		esc.set("Note", "plain");
		html = esc.getModificationSummary();
		assertTrue(html, html.contains("ESC") && html.contains("plain"));
	}

	@Test
	public void commitCreatesTheUniOnTheNe()
	{
		validUni("UNI-NEW");
		// Commit writes the UNI to the simulated server and disables both pages checked.
		esc.commit();
		assertEquals("DISABLED", state("CREATE_UNI"));
		assertEquals("DISABLED", state("TASK_SELECTION"));
		MOID created = new MOID(SimNE.UNI, "UNI-NEW", new RID("SIM1"));
		// The created UNI carries the untagged VLAN and all four L2CP rows.
		assertEquals(Integer.valueOf(10), host.server.getAttribute(created, "UniUntaggedVlan"));
		assertEquals(4, ((List) host.server.getAttribute(created, "UNI_L2CP_Settings")).size());
		// A new engine now finds UNI-NEW on the NE, so the same name is a duplicate.
		esc = new ESCEngineImpl();
		validUni("UNI-NEW");
		assertEquals("ERROR", state("CREATE_UNI"));
	}

	@Test
	public void commitCreatesTheEvcOnTheNe()
	{
		validEs();
		selectUni("1.1", 2, "1");
		esc.set("EsCeVlanPreservation", Boolean.FALSE);
		// Commit writes the EVC under its name, with the preservation flag and the one selected
		// UNI.
		esc.commit();
		MOID created = new MOID("no.dravivio.im.tech.es.EVC", "EVC-NEW", new RID("SIM1"));
		assertEquals("EVC-NEW", host.server.getAttribute(created, "EvcIdentifier"));
		assertEquals(Boolean.FALSE, host.server.getAttribute(created, "EsCeVlanPreservation"));
		assertEquals(1, ((List) host.server.getAttribute(created, "EsSelectedUnis")).size());
		// A new engine now finds EVC-NEW taken, so the basic page is ERROR.
		esc = new ESCEngineImpl();
		validEs();
		assertEquals("ERROR", state("CREATE_ES_BASIC"));
	}
}
