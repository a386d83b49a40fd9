/*
 * Runs a Hibernate query for a value list and wraps the entire result in a list-backed value list.
 * getValueList first fills in a default sort and page size when the request lacks them. It then
 * borrows a session through Spring's SessionFactoryUtils, runs the query and records the row count
 * as the total number of entries. The logging service must be injected with setLogService before
 * getValueList is called, because every step logs through it.
 */
package es.lannefen.canigo.services.web.vlh;

import java.util.List;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.exceptions.Layer;
import net.gencat.ctti.canigo.services.exceptions.Subsystem;
import net.gencat.ctti.canigo.services.logging.LoggingService;
import net.gencat.ctti.canigo.services.web.lists.exception.WebListsServiceException;
import net.mlw.vlh.ValueList;
import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.adapter.hibernate3.Hibernate30Adapter;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.SessionFactoryUtils;

/**
 * ValueListHandler adapter for controlling user ACL's on data 
 */
public class Hibernate30AdapterWithACLs extends Hibernate30Adapter {
	
	/**
	 * Logging service
	 */
	private LoggingService logService = null;
	
	/**
	 * Executes the query and wraps the whole result list in a ValueList
	 */
	public ValueList getValueList(String adapterName, ValueListInfo valueListInfo) {
		logService.getLog(this.getClass()).debug("getValueList(String, ValueListInfo) - start");

		// With no sorting column, the adapter's configured default column and direction are
		// written into the caller's info object, so the query always has an order.
		if (valueListInfo.getSortingColumn() == null) {
			valueListInfo.setPrimarySortColumn(getDefaultSortColumn());
			valueListInfo
					.setPrimarySortDirection(getDefaultSortDirectionInteger());
			logService.getLog(this.getClass())
					.debug(
							(new StringBuffer("The default sort column '"))
									.append(getDefaultSortColumn())
									.append("' with direction '")
									.append(getDefaultSortDirectionInteger())
									.append("' was  set.").toString());
		}
		// A page size of Integer.MAX_VALUE is treated as not chosen and is replaced by the adapter
		// default.
		if (valueListInfo.getPagingNumberPer() == Integer.MAX_VALUE) {
			valueListInfo.setPagingNumberPer(getDefaultNumberPerPage());
			logService.getLog(this.getClass())
					.debug(
							(new StringBuffer(
									"The paging number per page '"))
									.append(getDefaultNumberPerPage())
									.append("' was  set.").toString());
		}
		// isAllowCreate decides whether a new session may be opened when none is bound; the
		// finally block releases it on every exit.
		Session session = SessionFactoryUtils.getSession(
				getSessionFactory(), isAllowCreate());
		int pagingPage = valueListInfo.getPagingPage();
		List list = null;
		try {
			
			logService.getLog(this.getClass()).debug(
					(new StringBuffer("PagingPage=")).append(pagingPage)
							.append(". Executing query...").toString());
			Query query = getQuery(valueListInfo, session);
			// The query loads every matching row, not one page, so its size can serve as the total
			// entry count, for example 25 rows gives 25 entries.
			list = query.list();
			logService.getLog(this.getClass()).debug(
					(new StringBuffer("List size is ")).append(list.size())
							.toString());
			valueListInfo.setTotalNumberOfEntries(list.size());
			
			ValueList returnValueList = getListBackedValueList(valueListInfo, list);
			
			logService.getLog(this.getClass()).debug(
					(new StringBuffer(
							"Retrieved list was wrapped in valuelist, info="))
							.append(valueListInfo).toString());
			return returnValueList;
		} catch (HibernateException e) {
			logService.getLog(this.getClass()).error(
					(new StringBuffer("Error getting data in adapater '"))
							.append(adapterName).append("' with info = '")
							.append(valueListInfo).append("'").toString(), e);
			// Hibernate failures are turned into Spring's DataAccessException hierarchy rather
			// than wrapped in the service exception.
			throw SessionFactoryUtils.convertHibernateAccessException(e);
		} catch (Exception e) {
			logService.getLog(this.getClass()).fatal(
					(new StringBuffer(
							"Fatal error getting data in adapater '"))
							.append(adapterName).append("' with info = '")
							.append(valueListInfo).append("'").toString(), e);
			// The adapter name and the info text fill the placeholders of the error message key.
			String[] args = { adapterName, valueListInfo.toString() };
			ExceptionDetails exDetails = new ExceptionDetails(
					"net.gencat.ctti.canigo.services.web.lists.cannot_get_list",
					args, Layer.SERVICES, Subsystem.WEB_LISTS_SERVICES);
			throw new WebListsServiceException(e, exDetails);
		} finally {
			// The session is handed back on every exit.
			SessionFactoryUtils.releaseSession(session, getSessionFactory());
		}
	}
	
	/**
	 * Gets the Logging Service
	 */
	public LoggingService getLogService() {
		return logService;
	}

	/**
	 * Sets the Logging Service
	 */
	public void setLogService(LoggingService logService) {
		this.logService = logService;
	}
}
