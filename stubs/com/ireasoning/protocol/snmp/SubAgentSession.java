/*
 * Stand-in for the iReasoning SNMP library (com.ireasoning.protocol.snmp), which no registry serves:
 * an AgentX session to the master agent over TCP. The AgentX protocol is snmp4j-agentx's; the
 * master's Get and GetNext requests are answered from the OID tree, each scalar read at request time.
 */
package com.ireasoning.protocol.snmp;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.snmp4j.PDU;
import org.snmp4j.agent.MOScope;
import org.snmp4j.agent.agentx.AgentX;
import org.snmp4j.agent.agentx.AgentXClosePDU;
import org.snmp4j.agent.agentx.AgentXCommandEvent;
import org.snmp4j.agent.agentx.AgentXCommandListener;
import org.snmp4j.agent.agentx.AgentXMessageDispatcherImpl;
import org.snmp4j.agent.agentx.AgentXOpenPDU;
import org.snmp4j.agent.agentx.AgentXPDU;
import org.snmp4j.agent.agentx.AgentXPingPDU;
import org.snmp4j.agent.agentx.AgentXProtocol;
import org.snmp4j.agent.agentx.AgentXRegisterPDU;
import org.snmp4j.agent.agentx.AgentXRequestPDU;
import org.snmp4j.agent.agentx.AgentXResponsePDU;
import org.snmp4j.agent.agentx.AgentXSession;
import org.snmp4j.agent.agentx.AgentXTarget;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultTcpTransportMapping;

public class SubAgentSession implements AgentXCommandListener {
	private static final int TIMEOUT_MILLIS = 1000;

	/** Scalar instances (OID + .0) in OID order. */
	private final NavigableMap<OID, OIDTreeNode> scalars = new TreeMap<>();
	private final AgentX agentX = new AgentX(new AgentXMessageDispatcherImpl());
	private final DefaultTcpTransportMapping transport = new DefaultTcpTransportMapping();
	private final TcpAddress master;
	private int sessionID;
	private boolean closed;

	SubAgentSession(OIDTreeNode root, String host, int port) throws IOException {
		addScalars(root);
		master = new TcpAddress(InetAddress.getByName(host), port);
		transport.setConnectionTimeout(0);
		transport.setMessageLengthDecoder(new AgentXProtocol());
		agentX.addTransportMapping(transport);
		agentX.addCommandResponder(this);
		transport.listen();
		try {
			sessionID = send(new AgentXOpenPDU(0, 0, 0, (byte) 0, new OID(), new OctetString("SNMP subagent")))
					.getSessionID();
		} catch (IOException e) {
			transport.close();
			throw e;
		}
	}

	private void addScalars(OIDTreeNode node) {
		if (node.children.isEmpty() && node.group != null) {
			scalars.put(new OID(node.oid).append(0), node);
		}
		node.children.forEach(this::addScalars);
	}

	/**
	 * Registers the subtree with the master.
	 *
	 * @throws SnmpException when the master refuses it
	 */
	public void register(String oid) throws IOException, SnmpException {
		int status = send(new AgentXRegisterPDU(null, new OID(oid), AgentXProtocol.DEFAULT_PRIORITY, (byte) 0, 0))
				.getErrorStatus();
		if (status != AgentXProtocol.AGENTX_SUCCESS) {
			throw new SnmpException("The master agent refused to register " + oid + ": AgentX error " + status);
		}
	}

	/**
	 * @return true when the master answers the ping, false when it answers with an error
	 * @throws IOException when the master does not answer
	 */
	public boolean pingMasterAgent() throws IOException {
		return send(new AgentXPingPDU((OctetString) null)).getErrorStatus() == AgentXProtocol.AGENTX_SUCCESS;
	}

	/** Closes the session and its connection. */
	public synchronized void close() {
		if (closed) {
			return;
		}
		closed = true;
		try {
			send(new AgentXClosePDU(AgentXProtocol.REASON_SHUTDOWN));
		} catch (IOException e) {
			// the connection is gone already
		}
		transport.close();
	}

	private AgentXResponsePDU send(AgentXPDU pdu) throws IOException {
		pdu.setSessionID(sessionID);
		AgentXResponsePDU response = agentX.send(pdu, new AgentXTarget<>(master, TIMEOUT_MILLIS), transport)
				.getResponse();
		if (response == null) {
			throw new IOException("No answer from the AgentX master agent at " + master);
		}
		return response;
	}

	/** Answers the master's requests: Get and GetNext from the OID tree; the objects are read-only. */
	@Override
	public <A extends Address> void processCommand(AgentXCommandEvent<A> event) {
		AgentXPDU request = event.getCommand();
		if (request == null) {
			return;
		}
		event.setProcessed(true);
		AgentXResponsePDU response = new AgentXResponsePDU(0, (short) 0, (short) 0);
		byte type = request.getType();
		if (type == AgentXPDU.AGENTX_GET_PDU || type == AgentXPDU.AGENTX_GETNEXT_PDU) {
			MOScope[] ranges = ((AgentXRequestPDU) request).getRanges();
			for (int i = 0; i < ranges.length; i++) {
				try {
					response.add(type == AgentXPDU.AGENTX_GET_PDU ? get(ranges[i].getLowerBound()) : getNext(ranges[i]));
				} catch (ReflectiveOperationException e) {
					response.setErrorStatus(PDU.genErr);
					response.setErrorIndex(i + 1);
					break;
				}
			}
		} else if (type == AgentXPDU.AGENTX_TESTSET_PDU) {
			response.setErrorStatus(PDU.notWritable);
			response.setErrorIndex(1);
		} else {
			return;
		}
		response.setSessionID(request.getSessionID());
		response.setTransactionID(request.getTransactionID());
		response.setPacketID(request.getPacketID());
		response.setByteOrder(request.getByteOrder());
		try {
			event.getDispatcher().send(event.getPeerTransport(), event.getPeerAddress(), response, null);
		} catch (IOException e) {
			// the master is gone; it gets no answer
		}
	}

	/** Not used by this subagent, which closes its one session with close(). */
	@Override
	public Map<AgentXSession<?>, Integer> closeAllSessions(byte reason) {
		throw new UnsupportedOperationException();
	}

	private VariableBinding get(OID oid) throws ReflectiveOperationException {
		OIDTreeNode scalar = scalars.get(oid);
		return new VariableBinding(oid, scalar == null ? Null.noSuchObject : read(scalar));
	}

	private VariableBinding getNext(MOScope range) throws ReflectiveOperationException {
		OID start = range.getLowerBound();
		Map.Entry<OID, OIDTreeNode> next = range.isLowerIncluded() ? scalars.ceilingEntry(start) : scalars.higherEntry(start);
		if (next == null || (range.getUpperBound() != null && next.getKey().compareTo(range.getUpperBound()) >= 0)) {
			return new VariableBinding(start, Null.endOfMibView);
		}
		return new VariableBinding(next.getKey(), read(next.getValue()));
	}

	/** Calls the scalar's get<Name>(SnmpPdu) on its group. */
	private static Integer32 read(OIDTreeNode scalar) throws ReflectiveOperationException {
		String getter = "get" + Character.toUpperCase(scalar.name.charAt(0)) + scalar.name.substring(1);
		Object group = scalar.group;
		// A new, empty SnmpPdu is passed each time, where the library hands the group the
		// request's PDU.
		return new Integer32((Integer) group.getClass().getMethod(getter, SnmpPdu.class).invoke(group, new SnmpPdu()));
	}
}
