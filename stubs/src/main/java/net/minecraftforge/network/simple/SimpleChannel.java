// Stand-in for Forge: SimpleChannel, indexed mod messages encoded into bytes on one side and decoded and handled on the other.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final List<Message<?>> messages = new ArrayList<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAcceptedVersions,
            Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public ResourceLocation getName() {
        return name;
    }

    /** Both sides accept this channel's own version, as a connection checks when it opens. */
    public boolean acceptsOwnVersion() {
        return clientAcceptedVersions.test(version.get()) && serverAcceptedVersions.test(version.get());
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(index, messageType, encoder, decoder, handler, Optional.empty());
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        // Unlike Forge, which takes any index as the message's discriminator, this stub needs
        // indices to run 0, 1, 2 in registration order, because encode writes a message's list
        // position as its index byte and receive looks the message up by that position.
        if (index != messages.size() || messages.stream().anyMatch(message -> message.type == messageType)) {
            throw new IllegalArgumentException("Message " + messageType.getName() + " registered out of order or twice on " + name);
        }
        messages.add(new Message<>(messageType, encoder, decoder, handler, direction));
    }

    public List<Class<?>> messageTypes() {
        return messages.stream().<Class<?>>map(message -> message.type).toList();
    }

    public <M> void sendToServer(M message) {
        byte[] data = encode(message);
        Minecraft.m_91087_().m_91403_().sendToServer(name, data);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        byte[] data = encode(message);
        target.sender().accept(listener -> listener.handleCustomPayload(name, data));
    }

    @SuppressWarnings("unchecked")
    private <M> byte[] encode(M message) {
        for (int index = 0; index < messages.size(); index++) {
            Message<M> registered = (Message<M>) messages.get(index);
            if (registered.type == message.getClass()) {
                FriendlyByteBuf buffer = new FriendlyByteBuf();
                buffer.writeByte(index);
                registered.encoder.accept(message, buffer);
                return buffer.readableCopy();
            }
        }
        throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
    }

    /** Decodes a message that arrived and hands it to its handler; a message pinned to the other direction is dropped. */
    @SuppressWarnings("unchecked")
    public void receive(byte[] data, NetworkDirection direction, ServerPlayer sender, Queue<Runnable> workQueue) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(data);
        // An index byte with no registered message throws here, whereas Forge logs the invalid
        // discriminator and drops the packet.
        Message<Object> message = (Message<Object>) messages.get(buffer.readUnsignedByte());
        if (message.direction.isPresent() && message.direction.get() != direction) {
            return;
        }
        Object decoded = message.decoder.apply(buffer);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender, workQueue);
        message.handler.accept(decoded, () -> context);
    }

    private record Message<M>(Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
    }
}
