<%@ page contentType="text/javascript; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
// the BES user list menu: [label, address] pairs
var besUserMenu = [
	["All users", "BNator?mod=besuser&submod=allusers"],
	["Pending users", "BNator?mod=besuser&submod=pendingusers"],
	["Users without PIN", "BNator?mod=besuser&submod=nopinusers"],
	["Groups", "BNator?mod=besuser&submod=group"],
	["IT policies", "BNator?mod=besuser&submod=itpolicy"],
<c:if test="${clientversions}">	["Software versions", "BNator?mod=besuser&submod=clientversion"],
</c:if>	["Handheld versions", "BNator?mod=besuser&submod=handheldversion"],
	["Applications", "BNator?mod=besuser&submod=applications"],
	["Device types", "BNator?mod=besuser&submod=devicetype"],
	["Top <c:out value="${top}"/>", "BNator?mod=besuser&submod=top20"],
	["Add users", "BNator?mod=besuser&submod=adduser"]
];
