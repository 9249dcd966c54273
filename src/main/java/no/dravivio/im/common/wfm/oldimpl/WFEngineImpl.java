/*
 * The constructor reads the activity ids from the process definition; the first set or setNe
 * builds the model from the first supported model class. validate records each activity's state in
 * the workflow map, which the subclass's validateWorkflowState then reads together with the
 * current activity. commit writes the model and marks every activity with
 * activityStateAfterCommit, with isCommitInProgress true meanwhile.
 */
package no.dravivio.im.common.wfm.oldimpl;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.msg.SystemException;
import no.dravivio.im.common.wfm.Activity;
import no.dravivio.im.common.wfm.WFEngine;
import no.dravivio.mgt.MOID;

/**
 * Runs a workflow whose activities, in the order they are validated, come from the process
 * definition wfm/NAME.xml on the class path. After every set, setNe and setCurrentActivity each
 * activity is set back to ENABLED and validated in that order.
 */
public abstract class WFEngineImpl implements WFEngine
{
	protected Logger log = Logger.getLogger(getClass());
	private Map<String, GenericActivity> activities = new LinkedHashMap<String, GenericActivity>();
	/**
	 * Activity id to its last published state, handed to validateWorkflowState.
	 */
	private Map workflow = new HashMap();
	private WFModel model;
	private String currentActivity;
	private boolean commitInProgress = false;

	public WFEngineImpl()
	{
		// Called from the constructor, so a subclass must answer it without relying on its own
		// fields, which are not yet set.
		String name = getProcessDefinitionName();
		Env def = new Env();
		// A missing resource makes getResourceAsStream return null, which fails here and is
		// reported as a SystemException by the catch below.
		try (Reader r = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("wfm/" + name + ".xml"), "UTF-8"))
		{
			def.load(r, name);
		}
		catch (Exception e)
		{
			throw new SystemException("No process definition " + name + ": " + e);
		}
		Iterator i = def.getList("activities").iterator();
		while (i.hasNext())
		{
			String id = ((Env) i.next()).getString("id");
			activities.put(id, new GenericActivity(id));
		}
	}

	public abstract Class[] getSupportedModels();

	public abstract void validateWorkflowState(Map workflow, GenericActivity last);

	/**
	 * Null until the first set or setNe.
	 */
	public WFModel getModel()
	{
		return model;
	}

	private WFModel createModel()
	{
		if (model == null)
		{
			try
			{
				// Only the first supported class is used; it needs an accessible no-argument
				// constructor.
				model = (WFModel) getSupportedModels()[0].getDeclaredConstructor().newInstance();
			}
			catch (Exception e)
			{
				throw new SystemException("Unable to create the model: " + e);
			}
		}
		return model;
	}

	public Object get(String id)
	{
		return model == null ? null : model.getValue(id);
	}

	public ModelAttribute getAttribute(String id)
	{
		return model == null ? null : model.getAttribute(id);
	}

	public void set(String id, Object value)
	{
		createModel().set(id, value);
		validateAll();
	}

	public void setNe(MOID ne)
	{
		createModel().setNeMoid(ne);
		validateAll();
	}

	public void setCurrentActivity(String id)
	{
		currentActivity = id;
		validateAll();
	}

	public String getCurrentActivity()
	{
		return currentActivity;
	}

	public Activity getActivity(String id)
	{
		return activities.get(id);
	}

	public boolean isCommitInProgress()
	{
		return commitInProgress;
	}

	private void validateAll()
	{
		// Before any set or setNe there is no model, so setCurrentActivity alone validates
		// nothing.
		if (model == null)
		{
			return;
		}
		// All states are reset before any validate runs, so no validate sees a state left from the
		// previous pass.
		for (GenericActivity act : activities.values())
		{
			act.setState("ENABLED");
		}
		for (GenericActivity act : activities.values())
		{
			validate(act);
		}
		// An id not among the activities, or none chosen yet, passes null as the last activity.
		validateWorkflowState(workflow, activities.get(currentActivity));
	}

	/**
	 * Publishes the activity's state into the workflow map.
	 */
	public void postActivityChange(Activity act)
	{
		workflow.put(act.getId(), act.getState());
	}

	public void validate(Activity act)
	{
		postActivityChange(act);
	}

	protected String activityStateAfterCommit()
	{
		return "OK";
	}

	public String getModificationSummary()
	{
		return WFModel.toHtml(getProcessDefinitionName(), model.attributes.values());
	}

	public void commit()
	{
		// The finally clears the flag even when model.commit throws, and then the activity states
		// are left as they were.
		commitInProgress = true;
		try
		{
			model.commit();
			for (GenericActivity act : activities.values())
			{
				act.setState(activityStateAfterCommit());
				postActivityChange(act);
			}
		}
		finally
		{
			commitInProgress = false;
		}
	}
}
