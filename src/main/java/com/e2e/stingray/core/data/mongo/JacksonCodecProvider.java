/*
 * Connects the Mongo driver to Jackson. For each requested class it builds a codec that converts
 * through the mapper and hands the Document to the registry's own Document codec.
 */
package com.e2e.stingray.core.data.mongo;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.bson.BsonReader;
import org.bson.BsonWriter;
import org.bson.Document;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;
import org.bson.codecs.configuration.CodecProvider;
import org.bson.codecs.configuration.CodecRegistry;

/**
 * Gives a codec for any class: the object is turned into a Document with the mapper, and back.
 */
public class JacksonCodecProvider implements CodecProvider {
    private final ObjectMapper mapper;

    public JacksonCodecProvider(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public <T> Codec<T> get(Class<T> clazz, CodecRegistry registry) {
        // The Document codec comes from the registry passed in, so that registry must be able to
        // supply one.
        Codec<Document> documentCodec = registry.get(Document.class);
        return new Codec<T>() {
            @Override
            public void encode(BsonWriter writer, T value, EncoderContext encoderContext) {
                // Encoding goes from the value to a Document through Jackson, so field names and
                // "_id" follow the mapper's annotations, such as MongoId.
                documentCodec.encode(writer, mapper.convertValue(value, Document.class), encoderContext);
            }

            @Override
            public T decode(BsonReader reader, DecoderContext decoderContext) {
                // Decoding reads a Document first and then converts it to clazz, so a stored {_id:
                // "s1"} becomes a Schedule named "s1" through its @JsonCreator.
                return mapper.convertValue(documentCodec.decode(reader, decoderContext), clazz);
            }

            @Override
            public Class<T> getEncoderClass() {
                return clazz;
            }
        };
    }
}
