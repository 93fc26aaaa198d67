// Stand-in for the Flutter engine's BasicMessageChannel: a named channel on a messenger.
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {
    public interface Reply<T> {
        void reply(T reply);
    }

    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(T message, Reply<T> callback) {
        // Unlike Flutter's channel, a null callback here fails on reply.
        messenger.send(name, codec.encodeMessage(message),
                reply -> callback.reply(codec.decodeMessage(reply)));
    }
}
