// Stand-in for the host's start: builds the sample NE, registers the stand-ins, and creates the
// ESC engine and the SWDownload MBean for you to drive.
import java.util.*;
import no.dravivio.bs.esc.*;
import no.dravivio.bs.swdl.*;
import no.dravivio.common.val.*;
import no.dravivio.mgt.*;
import no.dravivio.sim.*;

SimHost host = new SimHost();
MOID ne = host.ne;
SWDownload swdl = host.swdl;
ESCEngineImpl esc = new ESCEngineImpl();
void show(List l) { for (Object o : l) { SoftwareEntry e = (SoftwareEntry) o; System.out.println(e.getName() + " " + e.getVersion() + " " + e.getLocation() + " status " + e.getStatusInt()); } }
System.out.println("NE " + ne + " of type SIM is up. Variables: ne, esc (the ESC engine), swdl (SWDownload), host.");
System.out.println("""
ESC, a new UNI:
  AxxEnum task = (AxxEnum) esc.get("SelectedTask"); task.setValue(1); esc.set("SelectedTask", task); esc.setNe(ne);
  esc.set("UniName", "UNI-NEW"); esc.set("UniPort", new AxxAttributeListEnum("1.2", new AttributeList()));
  esc.set("UniPortOK", true); esc.set("UniLayer", new AxxEnum(2)); esc.set("UniUntaggedVlan", 10);
  esc.getActivity("CREATE_UNI").getState()    esc.setCurrentActivity("CREATE_UNI_L2CP")
  esc.getModificationSummary()    esc.commit()
SWDL:
  DownloadModuleId sw = (DownloadModuleId) swdl.getDownloadModuleIds(ne).get(0); sw.getName()
  show(swdl.getSoftwareEntries(sw, 0))    (its banks)
  show(swdl.getSoftwareEntries(sw, 1))    (its files on the TFTP server)
  swdl.startDownload(sw, (SoftwareEntry) swdl.getSoftwareEntries(sw, 1).get(0), SWDownload.immediateDate, true)
  swdl.getLicensedFeatures(ne)    swdl.getNeStatusInfo(ne).getProgress()
/exit ends the session.""");
